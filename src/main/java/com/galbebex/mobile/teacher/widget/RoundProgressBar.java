/*
 * Draws a circular progress ring: a light gray full circle, an orange arc for progress from 0 to
 * 100 starting at the top, and the score as text in the centre.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

/**
 * 圆环进度：灰色圆环上按 progress（0~100）画出进度弧，中间显示评分
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;
	private float score = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setScore(float score) {
		this.score = score;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float ring = size / 10;
		// The oval is inset by half the stroke so the ring stays inside the view: a 200-pixel view
		// gives a ring of 20 and an oval from 10 to 190.
		RectF oval = new RectF(ring / 2, ring / 2, size - ring / 2, size - ring / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(getResources().getColor(R.color.lightgray));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.orange));
		// The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		// 中间的评分
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on the
		// ring.
		canvas.drawText(BaseUtil.getDecimalOne(String.valueOf(score)), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
