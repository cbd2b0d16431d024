/*
 * A custom Android view that draws a legend entry: a rounded-rectangle swatch, filled with one
 * color and outlined in another, with optional bold text to its right. The three-argument
 * constructor reads text, colors, text size and corner radius from XML attributes, using a gray
 * color resource as the default color. onMeasure sizes the view from the text size and the text
 * length, and onDraw lays out the swatch and text with the same numbers.
 */
package com.quarera.netacalendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class Legend extends View {

	private String legendText = "";
	private int legendTextColor;
	private float legendTextSize;

	private int legendColor;
	private int legendBorderColor;
	private float legendRadius;

	private Paint paint;
	private TextPaint textPaint;

	private Context mContext;

	public Legend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		paint = new Paint();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.Legend);

		// Returns null when the attribute is absent, which replaces the empty-string default, so
		// onMeasure and onDraw both check for null.
		legendText = mTypedArray.getString(R.styleable.Legend_legendText);
		legendTextColor = mTypedArray.getColor(R.styleable.Legend_legendTextColor, context.getResources().getColor(R.color.lightgray));
		legendTextSize = mTypedArray.getDimension(R.styleable.Legend_legendTextSize, 15);
		legendRadius = mTypedArray.getDimension(R.styleable.Legend_legendRadius, 5);
		legendColor = mTypedArray.getColor(R.styleable.Legend_legendColor, context.getResources().getColor(R.color.lightgray));
		legendBorderColor = mTypedArray.getColor(R.styleable.Legend_legendBorderColor, context.getResources().getColor(R.color.lightgray));

		// All values are already copied into fields, so the TypedArray can be released here.
		mTypedArray.recycle();
	}

	public Legend(Context context) {
		// Chains to the three-argument constructor, which reads the attributes.
		this(context, null);

		mContext = context;
	}

	public Legend(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is twice the text size, e.g. 30 px for size 15.
		int height = new Float(legendTextSize*2).intValue();
		int width;

		if (legendText != null) {
			// Two text-size units cover the swatch, one unit is allowed per character, and 8dp is
			// added as a gap; e.g. "Work" at size 15 and density 2 gives 6*15 + 15 = 105.
			width = new Float((legendText.length()+2) * legendTextSize + dip2px(mContext, 8)).intValue();
		} else {
			width = new Float(legendTextSize*2).intValue();
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 绘制圆角矩形
		 */
		paint.setColor(legendColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		// The swatch is twice the text size wide and 1.5 times tall, e.g. 30 by 22.5 at size 15.
		RectF oval = new RectF(0, 0, legendTextSize*2, legendTextSize*1.5f);
		canvas.drawRoundRect(oval, legendRadius, legendRadius, paint);

		/**
		 * 绘制圆角矩形上面的线条
		 */
		paint.setColor(legendBorderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		// Strokes the same rectangle over the fill, so the border color outlines the swatch.
		canvas.drawRoundRect(oval, legendRadius, legendRadius, paint);

		textPaint.setStrokeWidth(0);
		textPaint.setColor(legendTextColor);
		textPaint.setTextSize(legendTextSize);

		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if (legendText != null) {
			// X starts after the swatch plus the same 8dp gap used in onMeasure; the text size is
			// used as the baseline.
			canvas.drawText(legendText, legendTextSize*2+dip2px(mContext, 8), legendTextSize, textPaint);
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Subtracts 0.5 before scaling, then truncates; e.g. 8dp at density 3 gives 22.
		return (int) ((dpValue - 0.5f) * scale);
	}

	public int getLegendTextColor() {
		return legendTextColor;
	}

	public void setLegendTextColor(int legendTextColor) {
		this.legendTextColor = legendTextColor;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public String getLegendText() {
		return legendText;
	}

	public void setLegendText(String legendText) {
		this.legendText = legendText;
		// Width depends on text length, so the view is measured again before it is redrawn.
		requestLayout();
		invalidate();
	}

	public float getLegendRadius() {
		return legendRadius;
	}

	public void setLegendRadius(float legendRadius) {
		this.legendRadius = legendRadius;
	}

	public int getLegendColor() {
		return legendColor;
	}

	public void setLegendColor(int legendColor) {
		this.legendColor = legendColor;
	}
}
