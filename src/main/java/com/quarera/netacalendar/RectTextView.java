/*
 * Draws a rectangle filling the view with one line of bold text centred in it, switching between
 * an outlined style and a filled, highlighted style. Each setter stores its value and reapplies
 * both paints through one styling method, which also asks for a redraw. The text size is set from
 * the view height whenever the size changes.
 */
package com.quarera.netacalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class RectTextView extends View {
    private boolean isClicked;
    private Paint mRectPaint;
    private String mText;
    private TextPaint mTextPaint;
    private int mViewHight;
    private int mViewWidth;
    /**
     * Stays 0 until setTextColor is called, so unclicked text is drawn with colour 0, which is
     * fully transparent.
     */
    private int textColor;
    private float textSize;

    public RectTextView(Context context) {
        super(context);
        this.mText = "";
        this.isClicked = false;
        init();
    }

    public RectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mText = "";
        this.isClicked = false;
        init();
    }

    public RectTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mText = "";
        this.isClicked = false;
        init();
    }

    public void setText(String text) {
        this.mText = text;
        initPaint(this.isClicked);
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
        initPaint(isClicked);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        initPaint(this.isClicked);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0.0f, 0.0f, this.mViewWidth, this.mViewHight, this.mRectPaint);
        // Text is centered horizontally; baseline sits roughly at the vertical middle
        canvas.drawText(this.mText, (this.mViewWidth - this.mTextPaint.measureText(this.mText)) / 2.0f, ((this.mViewHight + (this.textSize / 2.0f)) / 2.0f) - 0.0f, this.mTextPaint);
    }

    public void init() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; both paints must exist before initPaint runs, because
        // it uses both.
        this.mTextPaint = new TextPaint(1);
        this.mRectPaint = new Paint(1);
        initPaint(false);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mViewWidth = w;
        this.mViewHight = h;
        // The text scales with the height, e.g. a height of 70 gives a size of 20, so onDraw puts
        // the baseline at (70 + 10) / 2 = 40.
        this.textSize = this.mViewHight / 3.5f;
        this.mTextPaint.setTextSize(this.textSize);
    }

    private void initPaint(boolean isPress) {
        this.mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (!isPress) {
            this.mRectPaint.setStyle(Paint.Style.STROKE);
            // -1 is opaque white, used for the outline in the unclicked state.
            this.mRectPaint.setColor(-1);
            this.mTextPaint.setColor(this.textColor);
        } else {
            this.mRectPaint.setStyle(Paint.Style.FILL);
            this.mRectPaint.setColor(Color.parseColor("#00bab6"));
            this.mTextPaint.setColor(Color.parseColor("#ffffff"));
        }
        // Invalidating here is what makes every setter show its change without a separate redraw
        // call.
        invalidate();
    }
}
