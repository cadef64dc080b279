/*
 * Shows each page of a PDF as a bitmap inside a card, stacked in a column that can be dragged,
 * flung and pinch-zoomed. setPdf renders the pages and records each bitmap's size. The next
 * onLayout then derives the zoom range so that the first page fills the view's width, and applies
 * it. Position and zoom live only in the container's layout params: the left and top margins place
 * it, and width and height size it. scaleContent resizes images and cards from the recorded sizes,
 * and repairPosition clamps the margins after every move. Touches go to a scale detector and a
 * gesture detector, whose listeners call back into scaleContent or edit the margins and call
 * repairPosition.
 */
package ru.drarilix.common.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.drarilix.catalog.huawei.R;

public class PdfView extends FrameLayout {

	/**
	 * Lower bound for scale. onLayout replaces this default with the scale at which the first page
	 * fills the view width between its card margins.
	 */
	@FloatRange(from = 0, fromInclusive = false)
	public float scaleMin = 0.1f;

	/**
	 * Upper bound for scale. onLayout resets it to ten times scaleMin.
	 */
	@FloatRange(from = 0, fromInclusive = false)
	public float scaleMax = 10.0f;

	/**
	 * Scale captured when a pinch or double tap begins. scaleContent multiplies its argument onto
	 * this value, not onto the current scale.
	 */
	@FloatRange(from = 0, fromInclusive = false)
	public float scaleAtScaleBegin;

	/**
	 * Size factor relative to the bitmaps' pixel sizes in sizesImageAtBegin. It also scales the
	 * card margins.
	 */
	@FloatRange(from = 0, fromInclusive = false)
	public float scale;

	// Screen multiplier for pixel calculation of the system
	public float density = 1f;

	/**
	 * Set by the constructor and by setPdf. The next onLayout that finds pages recomputes the
	 * scale range, fits the content, and then clears the flag.
	 */
	public boolean isNeedsRescaleAtLayout;

	public final ViewGroup container;

	// Initial image dimensions so that the image can be scaled
	public final ArrayList<Size> sizesImageAtBegin = new ArrayList<>();

	public final ScaleGestureDetector detectorScale;

	public final GestureDetector detectorMove;

	public PdfView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		density = getResources().getDisplayMetrics().density;

		scale = 1.0f;
		scaleAtScaleBegin = 1.0f;

		isNeedsRescaleAtLayout = true;

		setBackgroundColor(0xFFD0D0D0);

		// Inflated without a parent, so addView gives it FrameLayout params. Those extend
		// MarginLayoutParams, which the rest of the class casts to.
		container = (ViewGroup)LayoutInflater
			.from(getContext())
			.inflate(R.layout.pdf_view, null);

		addView(container);

		detectorScale = new ScaleGestureDetector(getContext(), new PdfViewScaleListener(this));

		detectorMove = new GestureDetector(getContext(), new PdfViewGestureListener(this));
	}

	/**
	 * Returns page n's card by id 2n+2 for each container child. This relies on setPdf adding one
	 * child per page and numbering the ids that way.
	 */
	private @NonNull List<View> getCards() {
		if (container == null) return new ArrayList<>();

		@NonNull ArrayList<View> result = new ArrayList<>(container.getChildCount());

		for (int n = 0; n < container.getChildCount(); n ++) {
			result.add(container.findViewById(n * 2 + 2));
		}

		return result;
	}

	/**
	 * Returns page n's image by id 2n+1, using the same scheme as getCards.
	 */
	private @NonNull List<View> getImages() {
		if (container == null) return new ArrayList<>();

		@NonNull ArrayList<View> result = new ArrayList<>(container.getChildCount());

		for (int n = 0; n < container.getChildCount(); n ++) {
			result.add(container.findViewById(n * 2 + 1));
		}

		return result;
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (container == null) return;

		if (isNeedsRescaleAtLayout) {
			if (container.getChildCount() > 0) {
				scaleCards();

				// Page one's card and image stand for every page: its margins and width decide the
				// fit.
				@Nullable View card = container == null ? null : container.findViewById(2);
				if (card == null) return;

				@Nullable View image = container == null ? null : container.findViewById(1);
				if (image == null) return;

				@NonNull ViewGroup.MarginLayoutParams paramsCard = (ViewGroup.MarginLayoutParams)card.getLayoutParams();
				if (paramsCard == null) return;

				if (image.getLayoutParams() == null) return;

				int widthImage = image.getLayoutParams().width;
				int widthScreen = getResources().getDisplayMetrics().widthPixels;

				// For example, a view 1080 px wide with 28 px card margins and a 1050 px image
				// gives (1080 - 56) / 1050, about 0.975, so scaleMax is about 9.75.
				scaleMin = (widthScreen - paramsCard.leftMargin - paramsCard.rightMargin) * 1.0f / widthImage;
				scaleMax = scaleMin * 10.0f;
				// Resetting scale to 1 makes scaleContent compute its anchor in unscaled
				// coordinates. With scaleAtScaleBegin at 1, the call sets scale to scaleMin and
				// starts the content at the top left, before clamping.
				scale = 1.0f;

				scaleContent(scaleMin, new Point(0, 0));
			}

			isNeedsRescaleAtLayout = false;
		}
	}

	/**
	 * Appends one page view per PDF page after any pages already in the container. It takes a
	 * layout pass afterwards for the content to be fitted.
	 */
	public void setPdf(@NonNull ParcelFileDescriptor pfdRead) throws IOException {
		if (container == null) return;

		@Nullable LayoutInflater inflater = LayoutInflater.from(getContext());
		if (inflater == null) return;

		@NonNull PdfRenderer renderer = new PdfRenderer(pfdRead);

		// Images get odd ids, their cards the following even ids
		for (int n = 0, id = 1; n < renderer.getPageCount(); n ++) {
			// On a null page the renderer is closed and the method returns early, keeping the
			// pages added so far.
			@Nullable PdfRenderer.Page page = renderer.openPage(n);
			if (page == null) {
				renderer.close();
				return;
			}

			// Pixels per millimeter
			float resolution = 5.0f;

			// Conversion of points to millimeters
			float widthMM = page.getWidth() * 25.4f / 72.0f;
			float heightMM = page.getHeight() * 25.4f / 72.0f;

			// For an A4 page of 595 by 842 points: 209.9 by 297.0 mm, times 5, gives a bitmap of
			// 1050 by 1485 pixels.
			@NonNull Bitmap bitmap = Bitmap.createBitmap(
				Math.round(widthMM * resolution),
				Math.round(heightMM * resolution),
				Bitmap.Config.ARGB_8888
			);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
			// Each page is closed before the next openPage, because PdfRenderer keeps only one
			// page open at a time.
			page.close();

			@NonNull View itemPage = inflater.inflate(R.layout.page_view, null);

			// Image view
			@Nullable ImageView imageView = itemPage.findViewById(R.id.image);
			if (imageView == null) break;

			imageView.setId(id);
			id ++;

			imageView.setImageBitmap(bitmap);

			@Nullable ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			if (layoutParams == null) break;

			// The image starts at the bitmap's pixel size, which is scale 1.
			layoutParams.width = bitmap.getWidth();
			layoutParams.height = bitmap.getHeight();

			container.addView(itemPage);

			// Margin view
			@Nullable View cardView = itemPage.findViewById(R.id.card);
			if (cardView != null) {
				cardView.setId(id);
				id ++;
			}

			// Sizes are recorded in page order, the same order getImages returns. scaleContent
			// pairs the two lists by position.
			sizesImageAtBegin.add(new Size(layoutParams.width, layoutParams.height));
		}
		// Closing the renderer closes pfdRead too.
		renderer.close();

		// Makes the next onLayout fit the new pages to the width.
		isNeedsRescaleAtLayout = true;
	}

	/**
	 * Clamps the container's margins: the left edge stays at most 20dp in from the view, and the
	 * top never goes below the view's top. Content can scroll up until its bottom reaches
	 * mid-height.
	 */
	public final void repairPosition() {
		if (container == null) return;

		int widthScreen = getWidth();
		int heightScreen = getHeight();

		// The minimum distance in pixels for visual composition
		final int distanceScreenEdge = Math.round(20 * density);
		final int distanceBottom = heightScreen / 2;

		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
		if (layoutParams == null) return;

		if (layoutParams.leftMargin > distanceScreenEdge)
			layoutParams.leftMargin = distanceScreenEdge;

		// When content is narrower than the view, this check wins over the previous one. For
		// example, width 1080, edge 55 and content 800 give a leftMargin of 225, so the right edge
		// sits 20dp from the view's right.
		if (layoutParams.leftMargin < (widthScreen - distanceScreenEdge - layoutParams.width))
			layoutParams.leftMargin = (widthScreen - distanceScreenEdge - layoutParams.width);

		if (layoutParams.topMargin > 0)
			layoutParams.topMargin = 0;

		// For example, a view height of 2000 and content height of 5000 give a minimum topMargin
		// of -4000.
		if (layoutParams.topMargin < (heightScreen - distanceBottom - layoutParams.height))
			layoutParams.topMargin = (heightScreen - distanceBottom - layoutParams.height);

		// Right and bottom margins are derived so that all four margins describe the same
		// placement. onTouchEvent reads rightMargin.
		layoutParams.rightMargin = widthScreen - layoutParams.leftMargin - layoutParams.width;
		layoutParams.bottomMargin = heightScreen - layoutParams.topMargin - layoutParams.height;
	}

	/**
	 * Card margins are 10dp times scale on every side. For example, density 2 and scale 1.5 give
	 * 30 px.
	 */
	public final void scaleCards() {
		int marginOfCard = Math.round(density * 10.0f * scale);

		for (View card : getCards()) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)card.getLayoutParams();
			params.setMargins(marginOfCard, marginOfCard, marginOfCard, marginOfCard);
		}
	}

	/**
	 * Zooms to scaleAtScaleBegin times multiplier, clamped to the scale range. It resizes each
	 * page and the container, and shifts the content so that the point under focusPoint stays
	 * there.
	 */
	public final void scaleContent(float multiplier, Point focusPoint) {
		if (container == null) return;

		int widthMax = 0, heightSum = 0;
		List<View> images = getImages();

		// Requires one recorded size per image; otherwise nothing changes.
		if (sizesImageAtBegin.size() != images.size()) return;
		if (images.size() == 0) return;

		@Nullable ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
		if (layoutParams == null) return;

		// Content point under the focus, in unscaled coordinates
		Point anchor = new Point(
			Math.round((focusPoint.x - layoutParams.leftMargin) / scale),
			Math.round((focusPoint.y - layoutParams.topMargin) / scale)
		);

		scale = scaleAtScaleBegin * multiplier;

		if (scale < scaleMin)
			scale = scaleMin;

		if (scale > scaleMax)
			scale = scaleMax;

		Iterator<Size> iterator = sizesImageAtBegin.iterator();

		for (View image : images) {
			@NonNull Size sizeAtBegin = iterator.next();
			@NonNull ViewGroup.LayoutParams paramsImage = image.getLayoutParams();
			// Sizes are computed from the original bitmap sizes, so repeated zooms don't compound
			// rounding.
			paramsImage.width = Math.round(sizeAtBegin.getWidth() * scale);
			paramsImage.height = Math.round(sizeAtBegin.getHeight() * scale);
		}

		scaleCards();

		if (container != null) {
			List<View> images2 = getImages();

			for (View image : images2) {
				@NonNull ViewGroup.LayoutParams paramsImage = image.getLayoutParams();

				heightSum += paramsImage.height;

				if (widthMax < paramsImage.width)
					widthMax = paramsImage.width;
			}

			ViewGroup.MarginLayoutParams paramsContainer;

			// The container is as wide as the widest image plus one card's side margins. Its
			// height is the sum of image heights plus each page's top and bottom margins.
			// scaleCards gives every card the same margin, so card two stands for all of them.
			if (images2.size() > 0) {
				View card = container == null ? null : container.findViewById(2);
				if (card != null) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)card.getLayoutParams();
					if (params != null) {
						widthMax += (params.leftMargin + params.rightMargin);
						heightSum += (params.topMargin + params.bottomMargin) * images2.size();

						paramsContainer = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
						paramsContainer.width = widthMax;
						paramsContainer.height = heightSum;
					}
				}
			}
			else {
				paramsContainer = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
				paramsContainer.width = widthMax;
				paramsContainer.height = heightSum;
			}
		}

		// Keep the anchor under the focus point
		int left = Math.round(focusPoint.x - anchor.x * scale);
		int top = Math.round(focusPoint.y - anchor.y * scale);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		// Clamping happens before requestLayout, so no unclamped position is ever laid out.
		repairPosition();
		container.requestLayout();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The move detector only gets the event outside of a scale gesture
		boolean handled = detectorScale.onTouchEvent(event);
		if (!detectorScale.isInProgress()) {
			handled |= detectorMove.onTouchEvent(event);
		}

		// Assumes the container exists, which the constructor guarantees.
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();

		if (layoutParams != null) {
			final int distanceScreenEdge = Math.round(20 * density);
			// The parent may take the gesture only when the content edge on the touched side is visible
			if (!detectorScale.isInProgress()) {
				// If the left content edge shows, the parent may take touches on the left half.
				// Otherwise, it may take touches on the right half only when the right edge shows.
				// In every other case, and during a pinch, interception is disallowed.
				if (layoutParams.leftMargin > distanceScreenEdge / 2) {
					if (!(event.getX() < getWidth() / 2)) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				else if (layoutParams.rightMargin <= distanceScreenEdge / 2 || !(event.getX() > getWidth() / 2)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		// Reports the touch as consumed if either detector handled it, otherwise defers to
		// FrameLayout.
		return handled || super.onTouchEvent(event);
	}
}
