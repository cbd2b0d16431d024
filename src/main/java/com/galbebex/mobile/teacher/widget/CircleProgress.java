/*
 * Draws a five-step progress track: numbered circles joined by bars, with a label under each
 * circle. Steps up to and including step are filled in yellow, later ones are outlined in gray,
 * and a bar is yellow when the step it leads to is already reached. Positions come from the
 * display width split into five columns plus a fixed left margin, and setStep only stores the
 * value, so the change shows on the next draw.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.galbebex.mobile.teacher.R;

/**
 * 自定义控件
 */
public class CircleProgress extends View {

    private int prevX = 0;
    private int prevY = 50;
    private int marginLeft = 50;
    private int radius = 25;
    private int textSize = 15;
    // 线与圆相切的y坐标
    private int rectTop = this.prevY - 5;
    /**
     * Index of the last reached step, 0-based: 0 reaches only the first circle, 4 or more reaches
     * all five.
     */
    private int step = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only textSize is converted from dp; radius, margin and y positions stay raw pixels.
        this.textSize = dip2px(context, this.textSize);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void onDraw(Canvas canvas) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // This is the whole display width, not this view's width, so the columns follow the screen
        // whatever size the view gets.
        int width = wm.getDefaultDisplay().getWidth();
        String steps[] = {"初审", "笔试", "试讲", "资料完善", "审核上线"};
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(font);
        paint.setStrokeWidth(4);

        for (int i = 0; i < 5; i++) {

            if (i <= this.step) {
                paint.setColor(this.getResources().getColor(R.color.darkyellow2));
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setColor(this.getResources().getColor(R.color.lightgray));
                paint.setStyle(Paint.Style.STROKE);
            }
            /**
             * 算出两个圆的x坐标，再求出横线长度
             **/
            prevX = width / 5 * i + this.marginLeft;
            // 下一个圆的x坐标
            int nextX = width / 5 * (i + 1) + this.marginLeft;
            // Each column is width / 5 in integer math; on a 1080 px display the circles sit at x
            // 50, 266, 482, 698 and 914, and each bar spans 166 px between circle edges.
            canvas.drawCircle(prevX, prevY, radius, paint);
            // 设置绘画样式为填充
            paint.setStyle(Paint.Style.FILL);

            // 绘制下方文字
            if (i > 2) {
                // The last two labels are four characters long, so they shift left by 62 px
                // (radius * 5 / 2) instead of 30 px (radius * 6 / 5), with the baseline at y 125.
                canvas.drawText(steps[i], prevX - radius * 5 / 2, prevY + radius * 3, paint); // 文字位置
            } else {
                canvas.drawText(steps[i], prevX - radius * 6 / 5, prevY + radius * 3, paint); // 文字位置
            }

            // 添加连接线
            if (i < 4) {
                // A bar is colored only when the step after it is reached, so there is one fewer
                // colored bar than colored circles.
                if (i < this.step) {
                    paint.setColor(this.getResources().getColor(R.color.darkyellow2));
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setColor(this.getResources().getColor(R.color.lightgray));
                    paint.setStyle(Paint.Style.STROKE);
                }
                // The style is reset to FILL whatever the branch above chose, so bars of either
                // color are solid, from y 45 to 55 around the circle centers.
                paint.setStyle(Paint.Style.FILL);
                // 线与圆水平相切
                canvas.drawRect(prevX + radius, rectTop, nextX - radius, rectTop + 10, paint);
            }

            // 恢复画笔
            if (i <= this.step) {
                // Reached circles are filled, so their digit is drawn white; unreached ones keep
                // gray for the digit.
                paint.setColor(Color.WHITE);
            } else {
                paint.setStyle(Paint.Style.FILL);

            }
            // 绘制梯步数字

            // 准备文本大小区域对象
            Rect bounds = new Rect();
            // Length 1 holds because i + 1 never exceeds 5, a single digit.
            paint.getTextBounds(String.valueOf(i + 1), 0, 1, bounds);

            // 计算中间文字的宽度，影响文字的居中展示
            float textwidth = paint.measureText(String.valueOf(i + 1));
            // 计算中间文字的高度
            int fHeight = bounds.height();

            // Shifting left by half the measured width and down by half the glyph height centers
            // the digit on the circle.
            canvas.drawText(String.valueOf(i + 1), prevX - (textwidth / 2), prevY + (fHeight / 2), paint); // 文字位置
        }
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 15 dp at density 1.5 gives 22.5 + 0.5, so 23 px.
        return (int) (dpValue * scale + 0.5f);
    }

}
