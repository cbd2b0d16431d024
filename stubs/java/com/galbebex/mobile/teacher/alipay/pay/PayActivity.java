/* Stand-in for the Alipay payment screen (com.galbebex.mobile.teacher.alipay.pay.PayActivity), written for this
 * project: no payment service is reached and no money moves. It shows the order of the "payNeed" extra, and its pay
 * button always answers unpaid. */
package com.galbebex.mobile.teacher.alipay.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbebex.mobile.teacher.model.business.PayNeed;

public class PayActivity extends Activity {

    /** What the payment answers: never paid. */
    public static final String UNPAID = "支付失败：订单未支付";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayNeed payNeed = (PayNeed) getIntent().getSerializableExtra("payNeed");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView order = new TextView(this);
        order.setText(payNeed.getOrderName() + "\n" + payNeed.getOrderDescription() + "\n￥" + payNeed.getPrice());
        layout.addView(order);
        final TextView result = new TextView(this);
        layout.addView(result);
        Button pay = new Button(this);
        pay.setText("确认支付");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.setText(UNPAID);
                Toast.makeText(PayActivity.this, UNPAID, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(pay);
        setContentView(layout);
    }
}
