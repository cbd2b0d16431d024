package com.quarera.netacalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Paint paint;
    private boolean isShow = false;
    private int color;

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is drawn in the view's own local coordinates, so it starts at the origin
        // rather than at the view's position in its parent.
        float x = 0;
        float y = 0;

        float width = getWidth();
        float height = getHeight();

        Path path = new Path();
        // A right triangle in the top-right corner whose legs are each one third of the width.
        path.moveTo(x + width / 3 * 2, y); // 此点为多边形的起点
        path.lineTo(x + width, y);
        path.lineTo(x + width, y + width / 3);
        path.close(); // 使这些点构成封闭的多边形

        canvas.drawPath(path, paint);
    }
}
