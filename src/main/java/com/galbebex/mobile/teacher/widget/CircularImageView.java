/*
 * Clips the ImageView's drawing to a rounded rectangle each time it draws. The radius is given in
 * dp and converted with the screen density; a negative radius uses half of the shorter side, which
 * makes a square view a circle.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角头像：图片裁成圆角矩形，未设圆角时裁成圆形
 */
public class CircularImageView extends ImageView {

	// 圆角半径（dp），小于 0 表示圆形
	private float circleRadiu = -1;
	private final Path clip = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置圆角半径（dp）
	 */
	public void setCircleRadiu(float circleRadiu) {
		this.circleRadiu = circleRadiu;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, 8 dp at density 2.0 gives 16 px; a 100 by 60 view with the default -1 gives
		// 30 px.
		float radius = circleRadiu < 0 ? Math.min(getWidth(), getHeight()) / 2f
				: circleRadiu * getResources().getDisplayMetrics().density;
		// The Path is a field that is reset and reused, so no Path is allocated on each draw.
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		// save and restore keep the clip from applying to anything drawn on the canvas after this
		// view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
