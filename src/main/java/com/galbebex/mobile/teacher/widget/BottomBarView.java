/*
 * Two-button bottom bar, a call button and another button, whose labels and text colors come from
 * the bottomBar styleable attributes in layout XML. Constructors given an AttributeSet read those
 * attributes first, then init inflates widget_bottom_bar into this layout and applies them, so
 * init must follow setCustomAttributes. Taps on either button area go to the Callback from
 * setCallback, or are ignored when none is set.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

public class BottomBarView extends LinearLayout {


    private Context mContext;
    private Callback callback;
    /**
     * Fallback when the XML gives no color; -1 is 0xFFFFFFFF, opaque white.
     */
    private int defaultColor = -1;
    private int textColorForCallButton = 0;
    private int textColorForOtherButton = 0;
    private String textForCallButton = "";
    private String textForOtherButton = "";


    public BottomBarView(Context context) {
        super(context);
        this.mContext = context;
        // No attributes are read on this path, so labels are empty and both colors stay 0, which
        // is fully transparent.
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setCustomAttributes(attrs);
        init(context);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setCustomAttributes(attrs);
        init(context);
    }

    private void setCustomAttributes(AttributeSet attrs) {
        // Indices 0 and 1 are read as the two labels and 2 and 3 as their colors, so they must
        // match the attribute order in R.styleable.bottomBar.
        TypedArray a = this.mContext.obtainStyledAttributes(attrs, R.styleable.bottomBar);
        // TypedArray.getString returns null for an unset attribute, replacing the empty-string
        // default.
        this.textForCallButton = a.getString(0);
        this.textForOtherButton = a.getString(1);
        this.textColorForCallButton = a.getColor(2, defaultColor);
        this.textColorForOtherButton = a.getColor(3, defaultColor);
    }

    protected void init(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar, this);
        LinearLayout llCall = (LinearLayout) convertView.findViewById(R.id.llCall);
        LinearLayout llOther = (LinearLayout) convertView.findViewById(R.id.llOther);
        TextView tvCall = (TextView) convertView.findViewById(R.id.tvCall);
        TextView tvOther = (TextView) convertView.findViewById(R.id.tvOther);

        tvCall.setTextColor(this.textColorForCallButton);
        tvOther.setTextColor(this.textColorForOtherButton);
        tvCall.setText(this.textForCallButton);
        tvOther.setText(this.textForOtherButton);

        // Listeners sit on the LinearLayout wrappers, so a tap anywhere in a button's area counts,
        // not only on its text.
        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomBarView.this.callback != null) {
                    BottomBarView.this.callback.onClickCall();
                }
            }
        });


        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BottomBarView.this.callback != null) {
                    BottomBarView.this.callback.onClickOther();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClickCall();

        void onClickOther();
    }
}
