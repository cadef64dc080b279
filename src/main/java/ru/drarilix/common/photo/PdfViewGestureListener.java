/*
 * Handles taps, drags and flings on the PdfView by editing its container margins or zoom.
 * Horizontal movement is applied only once the finger has moved at least 30dp sideways, so short
 * gestures move content vertically only.
 */
package ru.drarilix.common.photo;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;

public final class PdfViewGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final PdfView pdfView;

	public PdfViewGestureListener(PdfView pdfView) {
		super();
		this.pdfView = pdfView;
	}

	/**
	 * Zooms back to scaleMin around the tap point. Setting scaleAtScaleBegin to scale first makes
	 * the multiplier scaleMin / scale land exactly on scaleMin.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		boolean result = super.onDoubleTap(e);
		PdfView pdfView = this.pdfView;
		if (pdfView.container == null) {
			return result;
		}
		if (pdfView.container.getChildCount() != 0) {
			pdfView.scaleAtScaleBegin = pdfView.scale;
			pdfView.scaleContent(
				pdfView.scaleMin / pdfView.scaleAtScaleBegin,
				new Point(
					Math.round(e.getX()),
					Math.round(e.getY())
				)
			);
		}

		return result;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal fling only for a clearly horizontal gesture
		if(Math.abs(e2.getX() - e1.getX()) >= pdfView.density * 30){
			FlingAnimation animationX = new FlingAnimation(new FloatValueHolder(0));
			animationX.setStartVelocity(velocityX)
				.setFriction(1.5f)
				.addUpdateListener(new PdfViewFlingUpdateListener(this, 0));
			animationX.start();
		}
		FlingAnimation animationY = new FlingAnimation(new FloatValueHolder(0));
		animationY.setStartVelocity(velocityY)
			.setFriction(1.5f)
			.addUpdateListener(new PdfViewFlingUpdateListener(this, 1));
		animationY.start();

		return true;

	}

	/**
	 * distanceX and distanceY are the previous minus the current position, so subtracting them
	 * moves the content with the finger.
	 */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if((Math.abs(e2.getX() - e1.getX())) >= pdfView.density * 30) {

			ViewGroup.MarginLayoutParams layoutParams = pdfView.container == null ? null
				: (ViewGroup.MarginLayoutParams) pdfView.container.getLayoutParams();

			if(layoutParams != null){

				layoutParams.leftMargin -= distanceX;
				layoutParams.topMargin -= distanceY;
				pdfView.repairPosition();
				pdfView.container.requestLayout();
			}

		}else{

			ViewGroup.MarginLayoutParams layoutParams = pdfView.container == null ? null
				: (ViewGroup.MarginLayoutParams) pdfView.container.getLayoutParams();

			if(layoutParams != null){
				layoutParams.leftMargin -= 0;
				layoutParams.topMargin -= distanceY;
				pdfView.repairPosition();
				pdfView.container.requestLayout();

			}
		}



		// Always consumes the scroll.
		return true;

	}
}
