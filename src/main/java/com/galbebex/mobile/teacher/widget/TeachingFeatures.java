/*
 * Shows a list of feature strings as padded, rounded text chips wrapped into rows that fit the
 * screen width. init works out the font size and the screen width in dp. setFeatures measures each
 * string, keeps adding chips to the current horizontal row while the remaining width stays
 * positive, and starts a new row otherwise, then adds the vertical panel of rows to this layout.
 * Each setFeatures call appends another panel instead of replacing earlier ones. The context must
 * be an Activity because init casts it.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.ArrayList;

public class TeachingFeatures extends LinearLayout {
    private Context mContext;
    /**
     * Screen width in dp, the budget for each row.
     */
    private int screenWidth = 0;
    /**
     * Width left in the current row; reset whenever a new row starts.
     */
    private float panelWidth = 0;
    private int dpSize;

    public TeachingFeatures(Context context) {
        super(context);
        init(context);
    }

    public TeachingFeatures(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        BaseUtil baseUtil = new BaseUtil();
        dpSize = baseUtil.px2dip(context, getResources().getDimension(R.dimen.label3_font_size));
        ScreenMessage sm = baseUtil.getScreenMessage((Activity) context);
        // 分辨率像素转dp
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding as px2dip; for example, 1080 px at density 3 gives 360.
        screenWidth = (int) (sm.getWidth() / scale + 0.5f);
    }

    public void setFeatures(ArrayList<String> list) {
        LinearLayout llVerticalPanel = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llVerticalPanel.setLayoutParams(params);
        llVerticalPanel.setOrientation(LinearLayout.VERTICAL);
        llVerticalPanel.setBackgroundColor(getResources().getColor(R.color.white));
        llVerticalPanel.setPadding(30, 20, 30, 20);
        LinearLayout llHorizontalPanel = null;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            String strFeature = list.get(i);
            // Empty entries are skipped and take no width.
            if (!StringUtils.isEmpty(strFeature)) {
                float textWidth = getTextWidth(strFeature);
                TextView tvFeature = createTextNode(strFeature);
                if (llHorizontalPanel == null) {
                    llHorizontalPanel = new LinearLayout(mContext);
                    llHorizontalPanel.setLayoutParams(params);
                    llHorizontalPanel.setOrientation(LinearLayout.HORIZONTAL);
                    llHorizontalPanel.setGravity(Gravity.CENTER_VERTICAL);
                    // Subtracting 60 matches the panel's 30 + 30 horizontal padding figures; with
                    // a width of 360 a row starts with 300.
                    panelWidth = screenWidth - 60;
                }
                // Each chip costs its text width plus 40, the sum of its 15 + 15 padding and 5 + 5
                // margins. Chips of 100, 100 and 80 leave 160, then 20, then -100, so the third
                // chip moves to a new row.
                panelWidth -= 40 + textWidth;
                // A chip that would leave exactly 0 also moves to the next row.
                if (panelWidth > 0) {
                    llHorizontalPanel.addView(tvFeature);
                } else {
                    llVerticalPanel.addView(llHorizontalPanel);
                    llHorizontalPanel = new LinearLayout(mContext);
                    llHorizontalPanel.setLayoutParams(params);
                    llHorizontalPanel.setOrientation(LinearLayout.HORIZONTAL);
                    llHorizontalPanel.setGravity(Gravity.CENTER_VERTICAL);
                    // The new row starts already charged for the chip it receives; 300 - 120
                    // leaves 180 in the example.
                    panelWidth = screenWidth - 60 - (40 + textWidth);
                    llHorizontalPanel.addView(tvFeature);
                }
            }
        }
        // 添加最后一行
        if (llHorizontalPanel != null) {
            // Still null when the list had no non-empty entries, so only the empty white panel is
            // added.
            llVerticalPanel.addView(llHorizontalPanel);
        }
        addView(llVerticalPanel);
    }

    private TextView createTextNode(String text) {
        TextView tvFeature = new TextView(mContext);
        tvFeature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
        tvFeature.setBackgroundResource(R.drawable.corner_view);
        tvFeature.setText(text);
        tvFeature.setGravity(Gravity.CENTER);
        tvFeature.setPadding(15, 10, 15, 10);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(5, 10, 5, 10);
        // Weight 1 lets the chips in a row share its leftover width.
        tvParams.weight = 1;
        tvFeature.setLayoutParams(tvParams);
        return tvFeature;
    }

    /**
     * Paint takes the dp number as its pixel size, so widths are measured at that size and
     * compared against the dp-based row budget.
     */
    private float getTextWidth(String str) {
        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(dpSize);
        return mTextPaint.measureText(str);
    }

}
