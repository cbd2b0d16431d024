/*
 * A button that sends an SMS verification request and then reads the code from the incoming SMS.
 * When a callback is set and a mobile number is present, a click posts the number to url; any HTTP
 * success starts a countdown timer and registers an SMS broadcast receiver, and the parsed JSON
 * reply is reported through SmsCallback.isSended. The receiver extracts a four-digit code and
 * posts message 1 to SmsHandler. The handler then tears down the timer and receiver, writes the
 * code into etSmsCode and passes it to getMsg. registerReceiver and unregisterReceiver are used in
 * pairs, and unregisterReceiver also restores the button's default look.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证组件3.0：点击发送验证码，并自动从收到的短信中读取验证码
 */
public class SmsCodeView_V3 extends Button {
    /**
     * A non-null handler doubles as the flag that the receiver is registered, and
     * unregisterReceiver checks it before unregistering.
     */
    private SmsHandler handler;
    // 接收短信广播
    private BroadcastReceiver smsReceiver;
    // 发送验证码时的后台地址
    private String url;
    // 手机号
    private String mobile;
    /**
     * Written by the receiver and read by SmsHandler when message 1 arrives; it holds the last
     * matching code found.
     */
    private String smsCode;
    // 按键定时器
    private SmsCodeTimer_V3 timer;
    private XUtil xUtil;
    private Context mContext;
    private IntentFilter filter;
    /**
     * Always this view, used as the target for the timer and the reset steps.
     */
    private Button button;
    /**
     * Stored and returned only; the receiver does not compare the SMS origin against it.
     */
    private String sender;
    private SmsCallback callback;
    /**
     * Passed to the timer and restored by unregisterReceiver, so it should be set before the first
     * click.
     */
    private Drawable defaultBackgroundDrawable;
    /**
     * Must be set before a code arrives, because handleMessage calls setText on it directly.
     */
    private EmojiEditText etSmsCode;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setEtSmsCode(EmojiEditText etSmsCode) {
        this.etSmsCode = etSmsCode;
    }

    public void setDefaultBackgroundDrawable(Drawable defaultBackgroundDrawable) {
        this.defaultBackgroundDrawable = defaultBackgroundDrawable;
    }

    public SmsCodeView_V3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化组件
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        xUtil = new XUtil();
        button = this;

        // The dimension in px is turned back into a dp number and applied with the DIP unit, so
        // the on-screen size matches the resource at this density.
        int dpSize = px2dip(context, getResources().getDimension(R.dimen.label3_font_size));
        // 使用dp单位设置字体
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize); // dp
        button.setText(ResourceUtil.getStringByID(getContext(), R.string.sms_code));
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback a click does nothing at all, not even the request.
                if (callback != null) {
                    callback.clickSendButton();
                    // With an empty mobile, clickSendButton still runs but no request is sent; the
                    // map it returns is ignored here.
                    if (!StringUtils.isEmpty(mobile)) {
                        Map<String, Object> paramsMap = new HashMap<String, Object>();
                        paramsMap.put("mobile", mobile);
                        // Inside the anonymous listener, getClass() resolves to the listener's own
                        // class, so this sends that class's runtime name.
                        paramsMap.put("viewName", getClass().getName());
                        xUtil.sendRequestByPost(mContext, url, paramsMap, new XUtil.PostCallbackIA() {
                            @Override
                            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                                // The countdown and SMS listening start on any HTTP success,
                                // before the reply is parsed, so a rejected send also starts them.
                                registerReceiver();
                                // 获取服务端返回数据
                                String jsonData = (String) responseInfo.result;
                                Gson gson = new Gson();
                                // A parse error, a non-map datas, a null code, or a null result
                                // with code 200 all throw here and are reported as "未知错误".
                                try {
                                    ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                                    StringMap datasMap = (StringMap) resultModel
                                            .getDatas();
                                    String result = (String) datasMap.get("result");
                                    // Success requires both code "200" and result text "成功"; any
                                    // other result text is passed on as the failure message.
                                    if (resultModel.getCode().equals("200")) {
                                        if (result.equals("成功")) {
                                            callback.isSended(true, result);
                                        } else {
                                            callback.isSended(false, result);
                                        }
                                    } else {
                                        callback.isSended(false, result);
                                    }
                                } catch (Exception e) {
                                    callback.isSended(false, "未知错误");
                                }
                            }


                            @Override
                            public void onFailure(HttpException e, String s) {
                                // On network failure the receiver is not registered and the button
                                // stays enabled.
                                callback.isSended(false, Constant.NETWORK_ERROR);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 注册接收器
     */
    protected void registerReceiver() {
        // Clears any earlier registration and timer first, so repeated sends never stack receivers
        // or countdowns.
        unregisterReceiver();
        timer = new SmsCodeTimer_V3(etSmsCode, button, defaultBackgroundDrawable, getResources().getDrawable(R.drawable.shape_lightgray_corners_button));
        timer.start();
        handler = new SmsHandler(this);
        filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority asks to receive this ordered broadcast before other SMS receivers.
        filter.setPriority(Integer.MAX_VALUE);
        // 定义BroadcastReceiver接收短信
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // The "pdus" extra holds one raw PDU per message segment, and each one is parsed
                // and checked on its own.
                Object[] objs = (Object[]) extras.get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();
                    // 发送地址
                    String from = sms.getOriginatingAddress();
                    // Segments with no originating address are skipped.
                    if (!TextUtils.isEmpty(from)) {
                        // Finds the first run of exactly four digits not touching other digits; in
                        // "ref 123456, code 7788" it skips 123456 and returns 7788.
                        String Code = match(message, "(?<!\\d)\\d{4}(?!\\d)");
                        if (!TextUtils.isEmpty(Code)) {
                            smsCode = Code;
                            // If several segments match, several messages may be queued. The first
                            // one handled clears the rest via removeCallbacksAndMessages.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        mContext.registerReceiver(smsReceiver, filter);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 清空计时器记录
     */
    private void cancelTimer() {
        // Safe to call repeatedly; the field is nulled so a later call is a no-op.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 清空处理器与接收器记录，与registerReceiver() 对应使用
     */
    public void unregisterReceiver() {
        cancelTimer();
        // Only unregisters when registerReceiver ran, so a second call does not unregister twice.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            mContext.unregisterReceiver(smsReceiver);
            handler = null;
        }
        // The button reset runs even when nothing was registered.
        button.setBackgroundDrawable(defaultBackgroundDrawable);
        button.setEnabled(true);
        button.setText(ResourceUtil.getStringByID(getContext(), R.string.sms_code));
    }

    /**
     * 匹配短信中的4位数字（验证码）
     */
    private String match(String content, String reg) {
        // Returns null for empty content or no match, which the caller treats as no code via
        // TextUtils.isEmpty.
        String reString = null;
        if (!TextUtils.isEmpty(content)) {
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(content);
            if (m.find()) {
                reString = m.group();
            }
        }
        return reString;
    }


    /**
     * 实例化Handler
     */
    static class SmsHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the view alive; if the view is gone, the
         * message is dropped.
         */
        private final WeakReference<SmsCodeView_V3> mOuter;

        public SmsHandler(SmsCodeView_V3 outer) {
            mOuter = new WeakReference<SmsCodeView_V3>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsCodeView_V3 outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 1:
                        // Unregistering first cancels the timer, resets the button and drops any
                        // other queued matches before the code is filled in.
                        outer.unregisterReceiver();
                        outer.etSmsCode.setText(outer.smsCode);
                        if (null != outer.callback) {
                            outer.callback.getMsg(outer.smsCode);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    public interface SmsCallback {
        /**
         * The returned map is not used by onClick.
         */
        public Map<String, String> clickSendButton();

        public void isSended(boolean isSended, String message);

        public void getMsg(String smsCode);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        // Rounds to the nearest dp; 45 px at density 3 gives 15 + 0.5 = 15.5, which truncates to
        // 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
