/*
 * An image view with pinch zoom and drag. The image is first fitted and centred, and scale tracks
 * the zoom relative to that fit, from 1 to 3. After every zoom or drag, fixTranslation keeps the
 * image inside the view and updates onLeftSide and onRightSide. GalleryViewPager reads these flags
 * together with pagerCanScroll to decide when to page.
 */
package com.galbebex.mobile.teacher.widget.gallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的大图。未放大时由外层 ViewPager 翻页；放大后拖到左右边缘（onLeftSide /
 * onRightSide）时再交给 ViewPager
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	// 图片已拖到左边缘、右边缘
	public boolean onLeftSide = false;
	public boolean onRightSide = false;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final PointF last = new PointF();
	// 相对适配屏幕大小的缩放倍数
	private float scale = 1f;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
						// Recomputed so the matrix follows the clamp: at scale 2.5, a factor of
						// 1.5 would reach 3.75, is held at 3, and the factor becomes 1.2.
						factor = newScale / scale;
						scale = newScale;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						return true;
					}
				});
	}

	/**
	 * 未放大时可以翻页
	 */
	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Fitting runs on both drawable and size changes, since either may arrive last.
		fitToView();
	}

	// 图片按比例缩放到控件内并居中
	private void fitToView() {
		Drawable drawable = getDrawable();
		// Skipped until the view has a size and the drawable has a known size.
		if (drawable == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF target = new RectF(0, 0, getWidth(), getHeight());
		matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		scale = 1f;
		// A fitted image lies within the view, so both edges count as reached.
		onLeftSide = onRightSide = true;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector first, so pinches are tracked alongside drags.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			// Updated even when not panning, so the first drag step after a pinch starts from the
			// current point.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Uses the finger that stays down, so the next move delta is not measured from the
			// lifted one.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		}
		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	// 不让图片拖出控件，并记下是否已到左右边缘
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Maps the drawable rectangle through the matrix to get its on-screen bounds.
		matrix.mapRect(bounds);
		float dx = fix(bounds.left, bounds.right, getWidth());
		float dy = fix(bounds.top, bounds.bottom, getHeight());
		matrix.postTranslate(dx, dy);
		onLeftSide = bounds.left + dx >= 0;
		onRightSide = bounds.right + dx <= getWidth();
		setImageMatrix(matrix);
	}

	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			// For example, an image 300 wide starting at 0 in a 400-wide view shifts by 50 to sit
			// at 50 to 350.
			return (size - (end - start)) / 2 - start; // 比控件小时居中
		}
		// When the image is larger than the view, any gap is closed: a start at 20 shifts by -20,
		// and an end at 380 in a 400-wide view shifts by 20.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
