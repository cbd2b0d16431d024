/*
 * Draws a filled anti-aliased circle centered in the view, using the shorter side as the diameter,
 * in the circleColor attribute's color or red when it is unset.
 */
package com.quarera.netacalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆点（如未读的小红点），颜色由 circleColor 属性给出
 */
public class CircleImageView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		paint.setColor(a.getColor(R.styleable.CircleImageView_circleColor, Color.RED));
		// The TypedArray is recycled as soon as the color is read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 20x30 view gets its center at (10,15) with radius 10.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
