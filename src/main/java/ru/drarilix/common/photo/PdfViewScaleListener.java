/*
 * Forwards pinch gestures to PdfView.scaleContent, with the pinch focus as the point to keep
 * fixed.
 */
package ru.drarilix.common.photo;

import android.graphics.Point;
import android.view.ScaleGestureDetector;

public final class PdfViewScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public final PdfView pdfView;

	public PdfViewScaleListener(PdfView pdfView) {
		super();
		this.pdfView = pdfView;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// The detector's factor is multiplied onto the scale captured in onScaleBegin, then
		// clamped in scaleContent.
		this.pdfView.scaleContent(
			detector.getScaleFactor(),
			new Point(
				Math.round(detector.getFocusX()),
				Math.round(detector.getFocusY())
			)
		);
		return super.onScale(detector);
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// Captures the current scale as the base for the whole pinch.
		this.pdfView.scaleAtScaleBegin = this.pdfView.scale;
		return super.onScaleBegin(detector);
	}

}
