/*
 * Draws a five-step horizontal progress indicator: one circle per step with its number inside and
 * a label below, joined by bars. The step field is the index of the last completed step; circles
 * up to and including it, and bars before it, are drawn in dark yellow, and the rest in light
 * gray. setStep only stores the value, so the caller must trigger a redraw.
 */
package com.galbebex.mobile.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.galbebex.mobile.teacher.R;

public class CircleProgress extends View {
	private int marginTop = 50;
	
	private int radius = 25;
	private int textSize = 15;
	/**
	 * The bar starts 5 px above the circle centre line and is 10 px tall, so with the centre at 50
	 * it spans 45 to 55.
	 */
	private int rectTop = marginTop - 5;//矩形的顶部位置
	
	private int step = 0; //已完成的步骤
	
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the text size is converted from dp; radius and margins stay in raw pixels.
		textSize = dip2px(context, textSize);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Positions come from the full display width rather than this view's own width, so each
		// step gets one fifth of the screen.
		int width = wm.getDefaultDisplay().getWidth();
		
		
		String[] steps = {"初审","笔试","试讲","资料完善","审核上线"};
		Paint paint = new Paint();

		paint.setTextSize(textSize);
		Typeface font = Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD);     
		paint.setTypeface(font);    
		paint.setStrokeWidth(4f);
		for(int i = 0; i < steps.length; i++) {
			//设置空心和实心圆
			if(i <= step) {
				paint.setColor(getResources().getColor(R.color.darkyellow2));
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setColor(getResources().getColor(R.color.lightgray));
				paint.setStyle(Paint.Style.STROKE);
			}
			
			// Example: on a 1080 px wide screen, step 0 is centred at 50 and step 1 at 266, so the
			// bar between them runs from 75 to 241, stopping at each circle's edge.
			int prevX = width/5*i + 50;
			int nextX = width/5*(i + 1) + 50;
			
			//空心圆用于当前步骤之后的步骤，实心圆用于当前步骤及之前的步骤
			canvas.drawCircle(prevX, marginTop, radius, paint);
			
			//设置文字位置
			paint.setStyle(Paint.Style.FILL);
			// Steps 3 and 4 have four-character labels, so they are shifted further left, by
			// radius*5/2 = 62 px instead of radius*6/5 = 30 px.
			if(i > 2) {
				canvas.drawText(steps[i], prevX - radius*5/2, marginTop + radius*3, paint);
			} else {
				canvas.drawText(steps[i], prevX - radius*6/5, marginTop + radius*3, paint);
			}
			
			//设置矩形（最后一步不用画矩形）
			if(i < 4) {
				//已完成步骤之间的矩形用深黄色，其余用浅灰色
				if(i < step) {
					paint.setColor(getResources().getColor(R.color.darkyellow2));
					paint.setStyle(Paint.Style.FILL);
				} else {
					paint.setColor(getResources().getColor(R.color.lightgray));
					paint.setStyle(Paint.Style.STROKE);
				}
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(radius + prevX, rectTop, nextX - radius, rectTop + 10, paint);	
			}
			
			//设置编号颜色
			if(i <= step) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setStyle(Paint.Style.FILL);
			}
			// The number is drawn last so it lands on top of the circle; the -7 and radius/2 (12
			// px) offsets place it near the centre.
			canvas.drawText(String.valueOf(i + 1), prevX -  7, marginTop +radius/2, paint);
		}
	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) ((dpValue - 0.5f) * scale);
    }
}
