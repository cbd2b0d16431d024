/*
 * Shows a screen where the teacher rates an order with stars and writes a comment, then posts both
 * to the comment save action. onCreateImpl inflates the layout, injects the annotated views, hooks
 * the rating bar and reads the order id from the "orderId" extra. init sets the header title and
 * back action. Tapping btnOk sends the order id, doubled star value, text and screen class name. A
 * reply closes the screen, while a network failure keeps it open with the typed words intact.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.EmojiEditText;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.HashMap;
import java.util.Map;

public class OrderEvaluateActivity extends BaseActivity {
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    @ViewInject(R.id.etWords)
    private EmojiEditText etWords;
    @ViewInject(R.id.ratingBar_Indicator)
    private RatingBar ratingBar_Indicator;
    @ViewInject(R.id.btnOk)
    private Button btnOk;

    private String orderId;
    /**
     * Static, so the last rating survives across instances of this screen; the post reads the bar.
     */
    public static float rating = 10;

    /**
     * 初始化组件
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_evaluate);
        ViewUtils.inject(this);

        ratingBar_Indicator.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rat, boolean fromUser) {
                ratingBar_Indicator.setRating(rat);
                // Only this static copy is updated here; the request in onClick reads the bar
                // itself, so this value is not what gets sent.
                rating = rat;
            }
        });
        // Read once at creation and sent as "oid" with every save; with no such extra the map gets
        // a null value.
        orderId = getIntent().getStringExtra("orderId");
    }

    /**
     * 显示组件的数据
     */
    @Override
    public void init() {


        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(OrderEvaluateActivity.this, R.string.comments));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    private void render(String jsonData) {
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.btnOk})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                Map<String, String> map = new HashMap<String, String>();
                map.put("oid", orderId);
                // the server expects a score twice the star rating
                float x = ratingBar_Indicator.getRating() * 2;
                map.put("star", "" + (int) x);
                map.put("words", "" + etWords.getText());
                // Identifies the sending screen by its fully qualified class name, as the order
                // list requests do.
                map.put("viewName", getClass().getName());
                xUtil.sendRequestByPost(this, XUtil.setMethod("/comment.action?action=save"), map, new XUtil.PostCallbackIA() {
                    @Override
                    public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                        Gson gson = new Gson();
                        ResultModel resultModel = gson.fromJson((String) responseInfo.result, ResultModel.class);
                        // A non-empty content string from the server is shown as the message; only
                        // an empty one gets the default success text.
                        if (!resultModel.getContent().equals("")) {
                            baseUtil.makeText(OrderEvaluateActivity.this, resultModel.getContent());
                        } else {
                            baseUtil.makeText(OrderEvaluateActivity.this, "评价成功");
                        }
                        // The screen closes after any parsed reply, whichever message was shown.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The screen stays open on failure, so the rating and words remain for
                        // another tap of btnOk.
                        baseUtil.makeText(OrderEvaluateActivity.this, Constant.NETWORK_ERROR);
                        baseUtil.infoLog(msg);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void operation() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
