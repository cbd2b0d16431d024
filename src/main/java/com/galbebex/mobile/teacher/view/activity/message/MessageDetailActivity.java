/*
 * Shows one system message, chosen from the extras of the launching intent. A back tap on the
 * header and the key-down callback both set RESULT_OK and finish. When the intent came from a push
 * notification (alert set, no custom message), the JSON extra decides the source: type "0" is read
 * from the local message table, and type "15" is shown straight from the payload. Without an
 * alert, the message is looked up by the "id" extra. In every local-database case a found message
 * is marked read and saved, and the database is closed in a finally block.
 */
package com.galbebex.mobile.teacher.view.activity.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.SystemMessage;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.DbUtil;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示系统消息详情
 */
public class MessageDetailActivity extends BaseActivity{
    //header
    @ViewInject(R.id.header)
    private HeaderOnlyBackButtonView header;
    /**
     * Filled by ViewUtils.inject() in onCreateImpl(), after the layout is set.
     */
    @ViewInject(R.id.ivMsgType)private ImageView ivMsgType;
    @ViewInject(R.id.tvMsgTitle)private TextView tvMsgTitle;
    @ViewInject(R.id.tvMsgContent)private TextView tvMsgContent;
    @ViewInject(R.id.tvSendTime)private TextView tvSendTime;
    @ViewInject(R.id.tvSender)private TextView tvSender;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_detail);
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(MessageDetailActivity.this, R.string.msg_detail));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RESULT_OK tells the caller the detail was viewed, whichever way the user
                        // leaves.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });

        setKeyDownListener(new OnKeyListener() {
            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {
                setResult(RESULT_OK);
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();

        // If EXTRA_MESSAGE is set, neither branch runs and the views keep their layout defaults.
        if(bundle.getString(JPushInterface.EXTRA_MESSAGE) == null){
            if(bundle.getString(JPushInterface.EXTRA_ALERT) != null){
                //通过notification栏方式跳转到消息详情页面，这时候从JPushInterface.EXTRA_EXTRA中读取数据
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // A missing or empty extra leaves the page blank. A missing "msgType" or a
                // malformed extra raises JSONException, which is reported below.
                if(!StringUtils.isEmpty(extra)){
                    try {
                        JSONObject extraJson = new JSONObject(extra);
                        String msgType = extraJson.getString("msgType");
                        // Type "0" only names a stored message; its content is loaded by id from
                        // the local table.
                        if(msgType.equals("0")){
                            DbUtils db = DbUtil.create(this);
                            try{
                                // Falls back to "" when no user is stored. The userId condition
                                // limits the match to messages saved for the current user.
                                String userID = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", "");
                                SystemMessage msgBean = db.findFirst(Selector.from(SystemMessage.class).where("id", "=", extraJson.get("id")).and("userId", "=", userID));
                                if(msgBean != null){
                                    ivMsgType.setImageResource(R.drawable.ic_msg_system);
                                    tvMsgTitle.setText(msgBean.getMsgTitle());
                                    tvMsgContent.setText(msgBean.getMsgContent());
                                    tvSendTime.setText(msgBean.getSendTime());
                                    tvSender.setText(msgBean.getSenderName());
                                    // The read flag is stored as the string "1", and saveOrUpdate
                                    // writes it back to the same row.
                                    msgBean.setRead("1");
                                    db.saveOrUpdate(msgBean);
                                }
                            }catch (DbException dbe){
                                BaseUtil.reportError(MessageDetailActivity.this, dbe.getMessage());
                            }finally {
                                // Closes the database whether the lookup succeeded, found nothing,
                                // or threw.
                                db.close();
                            }
                        }else if(msgType.equals("15")){
                            ivMsgType.setImageResource(R.drawable.ic_msg_system);
                            tvMsgTitle.setText(extraJson.getString("senderName"));
                            tvMsgContent.setText(bundle.getString(JPushInterface.EXTRA_ALERT));
                            tvSendTime.setText(extraJson.getString("sendTime"));
                            tvSender.setText(extraJson.getString("senderName"));
                        }
                    } catch (JSONException e) {
                        BaseUtil.reportError(MessageDetailActivity.this, e.getMessage());
                    }
                }
            }else{
                //按消息id从本地数据库读取
                String id = (String) bundle.get("id");
                DbUtils db = DbUtil.create(this);
                try{
                    String userID = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "userid", "");
                    SystemMessage msgBean = db.findFirst(Selector.from(SystemMessage.class).where("id", "=", id).and("userId", "=", userID));
                    if(msgBean != null){
                        // The icon is chosen by stored message type. Types not listed below leave
                        // the layout's default image.
                        String msgType = msgBean.getMsgType();
                        if(msgType.equals(Constant.MSG_SYSTEM)){
                            ivMsgType.setImageResource(R.drawable.ic_msg_system);
                        }else if(msgType.equals(Constant.MSG_ATTEND_CLASS)){
                            ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
                        }else if(msgType.equals(Constant.MSG_FINISH_CLASS)){
                            ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
                        }else if(msgType.equals(Constant.MSG_CONFIRM)){
                            //订单确认通知
                            ivMsgType.setImageResource(R.drawable.ic_msg_order);
                        }else if(msgType.equals(Constant.MSG_TEACHER_MODIFY_TIME)){
                            //老师修改时间通知
                            ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
                        }else if(msgType.equals(Constant.MSG_APPOINT)){
                            //约课通知
                            ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
                        }else if(msgType.equals(Constant.MSG_ORDER)){
                            //新订单通知
                            ivMsgType.setImageResource(R.drawable.ic_msg_order);
                        }else if(msgType.equals(Constant.MSG_CANCEL_APPOINT)){
                            //取消约课通知
                            ivMsgType.setImageResource(R.drawable.ic_msg_appoint);
                        }else if(msgType.equals(Constant.MSG_APPEAL)){
                            //提交申诉在图片上属于订单范畴
                            ivMsgType.setImageResource(R.drawable.ic_msg_order);
                        }else if(msgType.equals(Constant.MSG_COUPON)){
                            //优惠券
                            ivMsgType.setImageResource(R.drawable.ic_coupon);
                        }
                        // These fields are filled from the stored row for every type, whether or
                        // not an icon was matched.
                        tvMsgTitle.setText(msgBean.getMsgTitle());
                        tvMsgContent.setText(msgBean.getMsgContent());
                        tvSendTime.setText(msgBean.getSendTime());
                        tvSender.setText(msgBean.getSenderName());
                        msgBean.setRead("1");
                        db.saveOrUpdate(msgBean);

                        //清空状态栏信息
                        JPushInterface.clearNotificationById(this, msgBean.getNotificationId());
                    }
                }catch (DbException dbe){
                    BaseUtil.reportError(MessageDetailActivity.this, dbe.getMessage());
                }finally {
                    db.close();
                }
            }
        }
    }

    @Override
    public void operation() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog held by xUtil before the activity is torn down.
        xUtil.dimissLoadingDialog();
        super.onDestroy();
    }
}
