/*
 * Combines a code input field and a send button that asks a server for an SMS verification code,
 * then listens for the incoming text and fills the code in. A click goes through the callback,
 * posts the mobile number to the set url, and on an HTTP reply starts the countdown and a
 * broadcast receiver. The receiver pulls a four-digit code from a message and posts it to a
 * handler, which unregisters everything, fills the field and reports the code. Set the callback,
 * url and mobile first, since a click does nothing without a callback or a mobile number.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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

public class SmsCodeView extends LinearLayout {

    private EmojiEditText etSmsCode;
    private Button button;
    private SmsCodeTimer timer;
    private BroadcastReceiver smsReceiver;
    private Context mContext;
    private IntentFilter filter;
    private SmsHandler handler;
    private XUtil xUtil;
    private String mobile;
    private SmsCallback callback;
    private String sender;
    /**
     * Written by the receiver and read by the handler, so the code reaches the main thread through
     * this field, not through the message.
     */
    private String smsCode;
    private String url;
    
    public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	static class SmsHandler extends Handler {
    	/**
    	 * A weak reference lets the view be collected while messages are pending; a message that
    	 * arrives after that is dropped.
    	 */
    	private final WeakReference<SmsCodeView> mOuter;
    	
    	public SmsHandler(SmsCodeView view) {
    		mOuter = new WeakReference<SmsCodeView>(view);
    	}
    	
    	@Override
    	public void handleMessage(Message message) {
    		SmsCodeView outer = mOuter.get();
    		if (outer != null) {
    			// Message 1 is the only one posted, and only once a code has been matched.
    			if (message.what == 1) {
    				// 解除注册广播监听
    				outer.unregisterReceiver();
    				// 获取到验证码
    				outer.etSmsCode.setText(outer.smsCode);
    				if (outer.callback != null)
						outer.callback.getMsg(outer.smsCode);
    			}
    		}
    	}
    }


	public SmsCodeView(Context context) {
        super(context);
        init(context);
    }

    public SmsCodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
    	mContext = context;
    	xUtil = new XUtil();
    	// Converts the dimension to whole dp so both texts can be sized in the DIP unit.
    	int dpSize = px2dip(context, getResources().getDimension(R.dimen.label2_font_size));
       	View view = LayoutInflater.from(context).inflate(R.layout.widget_sms_code, this);
    	etSmsCode = (EmojiEditText) view.findViewById(R.id.etSmsCode);
    	etSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
    	button = (Button) view.findViewById(R.id.button);
    	button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (callback != null) {
            		callback.clickSendButton();
            		// Without a mobile number the callback still hears the click, but no request
            		// is sent.
            		if (!StringUtils.isEmpty(mobile)) {
        				Map<String, Object> paramsMap = new HashMap<String, Object>();
        				paramsMap.put("mobile", mobile);
        				// Inside the anonymous listener, this names the listener's class, not
        				// SmsCodeView.
        				paramsMap.put("viewName", this.getClass().getName());
        				xUtil.sendRequestByPost(mContext, XUtil.setMethod(url), paramsMap, new XUtil.PostCallbackIA() {
							@Override
							public <T> void onSuccess(ResponseInfo<T> responseInfo) {
								// Starts the countdown and listener on any HTTP reply, before the
								// body is checked, so the button is locked even when the server
								// reports failure.
								registerReceiver();
								String jsonData = (String) responseInfo.result;
								Gson gson = new Gson();
								try {
									ResultModel model = gson.fromJson(jsonData, ResultModel.class);
									// Any parse problem, such as a null datas field or a failed
									// cast, falls through to the catch and reports 未知错误.
									StringMap m = (StringMap) model.getDatas();
									String result = (String) m.get("result");
									// Success needs both code 200 and a result text of 成功; any
									// other pairing reports false with the server's text.
									if (model.getCode().equals("200")) {
										if (result.equals("成功"))
											callback.isSended(true, result);
										else
											callback.isSended(false, result);
									} else
										callback.isSended(false, result);
								} catch (Exception e) {
            						callback.isSended(false, "未知错误");
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Transport failures report the shared network-error text and
								// start no timer or listener.
								callback.isSended(false, Constant.NETWORK_ERROR);
							}});
            		}
            	}
            }
        });
    }
    /**
     * 注册短信监听广播
     */
	protected void registerReceiver() {
        // Clears any earlier timer and receiver first, so repeated sends never leave two receivers
        // registered or two timers running.
        unregisterReceiver();
        // 开始获取验证码计时
        timer = new SmsCodeTimer(etSmsCode, button, ResourceUtil.getColorIDByName(
        		getContext(), "lightbluegreen"), ResourceUtil.getColorIDByName(
        				getContext(), "lightgray"));
        timer.start();
        // 动态注册短信接收广播，监听短信新到达
        handler = new SmsHandler(this);
        filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority asks the system to deliver to this receiver ahead of others listening
        // for the same broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {
                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    // 短信的内容
                    String message = sms.getMessageBody();
                    // 短息的手机号
                    String from = sms.getOriginatingAddress();

                    if (!TextUtils.isEmpty(from)) {
                        // Lookarounds demand exactly four digits with no digit on either side: in
                        // "12345 or 6789", 12345 is skipped and 6789 is returned.
                        String code = match(message, "(?<!\\d)\\d{4}(?!\\d)");
                        if (!TextUtils.isEmpty(code)) {
                            smsCode = code;
                            // Each matching PDU posts again, but the first message handled
                            // unregisters the receiver and clears the handler's queue.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        };
        mContext.registerReceiver(smsReceiver, filter);
    }
	
	public void setHint(String string) {
		etSmsCode.setHint(string);
	}
	
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
	
	/**
	 * 解除注册短信监听
	 */
	public void unregisterReceiver() {
		cancelTimer();
		// A non-null handler marks a registered receiver; checking it avoids the
		// IllegalArgumentException from unregistering a receiver that is not registered.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			mContext.unregisterReceiver(smsReceiver);
			handler = null;
		}
		// Resets the button even when nothing was registered, matching the look the timer's
		// onFinish would give.
		button.setBackgroundResource(ResourceUtil.getColorIDByName(getContext(), "lightbluegreen"));
		button.setEnabled(true);
		button.setText(ResourceUtil.getStringByID(getContext(), R.string.sms_code));
	}
    
    private String match(String content, String pattern) {
        String str = null;
        if (!TextUtils.isEmpty(content)) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(content);
            // Only the first match counts; empty content or no match returns null.
            if (m.find()) {
                str = m.group();
            } 
        }
        return str;
    }

    public void setCallback(SmsCallback callback) {
		this.callback = callback;
	}
    
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp: 36 px at density 2.0 is 18.0, plus 0.5 gives 18.5, truncated
        // to 18.
        return (int) (pxValue / scale + 0.5f);
    }
    
	/**
	 * 验证码接收成功回调函数
	 */
	public interface SmsCallback {
		/**
		 * 点击发送验证码按钮
		 */
		Map<String, String> clickSendButton();
		/**
		 * 验证码已发送
		 * @param success 是否成功
		 * @param msg 提示信息
		 */
		void isSended(boolean success, String msg);
		
		/**
		 * 获取到短信验证码时
		 * @param msg 短信验证码
		 */
		void getMsg(String msg);
	}
}
