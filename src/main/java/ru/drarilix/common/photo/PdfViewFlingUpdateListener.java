/*
 * Moves the PdfView content along one axis on each frame of a fling animation. It turns the
 * animation's running value into per-frame deltas, applies them to the container margins, and
 * clamps through repairPosition.
 */
package ru.drarilix.common.photo;

import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PdfViewFlingUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
	// 0 moves the content horizontally, any other value vertically
	public final int classId;

	public final PdfViewGestureListener outer;

	/**
	 * Animation value at the previous frame. It starts at 0 to match the value holder the gesture
	 * listener creates.
	 */
	public float valuePrev;

	public PdfViewFlingUpdateListener(PdfViewGestureListener gestureListener, int classId) {
		this.classId = classId;
		outer = gestureListener;
		valuePrev = 0;
	}

	@Override
	public final void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
		switch (classId) {
			case 0: {
				// The change since the last frame. Subtracting its negation from leftMargin moves
				// the content in the fling's direction.
				float dx = -(value - this.valuePrev);
				float dy = 0.0f;
				View view = outer.pdfView.container;
				if (view != null) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
					if (layoutParams != null) {
						// The int cast truncates the fraction of each frame's move.
						layoutParams.leftMargin = (int)(layoutParams.leftMargin - dx);
						layoutParams.topMargin = (int)(layoutParams.topMargin - dy);
						// Clamping runs every frame, so content stops at its limits while the
						// animation runs on.
						outer.pdfView.repairPosition();
						outer.pdfView.container.requestLayout();
					}
				}
				this.valuePrev = value;
				return;
			}
			default: {
				float dx = 0.0f;
				// Same as the horizontal case, applied to topMargin.
				float dy = -(value - this.valuePrev);
				View view = outer.pdfView.container;
				if (view != null) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
					if (layoutParams != null) {
						layoutParams.leftMargin = (int)(layoutParams.leftMargin - dx);
						layoutParams.topMargin = (int)(layoutParams.topMargin - dy);
						outer.pdfView.repairPosition();
						outer.pdfView.container.requestLayout();
					}
				}
				this.valuePrev = value;
				return;
			}
		}

	}
}
