/*
 * Binds a list of Order objects to list rows that show the student's picture and name, remaining
 * hours, order name, description, price, quantity, payment and any discount. getView inflates the
 * given layout once per row and caches its child views in a ViewHolder stored as the row's tag. On
 * every call it then rebinds the texts, images and click listeners. The eight buttons either open
 * other activities with the row's order data or post a refund request; after a successful refund
 * response the host's Callback.query is called so the host can reload. When isClick is set, the
 * order state code chooses the status label and the buttons' visibility.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.course.CourseChoiceActivity;
import com.galbebex.mobile.teacher.view.activity.order.ChoicePayActivity;
import com.galbebex.mobile.teacher.view.activity.order.OrderEvaluateActivity;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.model.business.PayNeed;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount, getView and the click handlers all see the
     * caller's later changes to this list.
     */
    private List<Order> mData;
    private Context mContext;
    private int mResource;
    private XUtil xUtil;
    /**
     * When false, getView skips the state switch and leaves the status label and button visibility
     * as the layout or a recycled row had them.
     */
    private boolean isClick;

    /**
     * Host hook that the refund handlers call after a successful response so the host can reload
     * the list.
     */
    private Callback cb;

    private BaseUtil baseUtil = new BaseUtil();

    public OrderListAdapter(Context context, List<Order> data, int resource,
                            boolean isClick, Callback cb) {
        // Used to start activities and show toasts; no FLAG_ACTIVITY_NEW_TASK is added to the
        // intents, so an Activity context is needed here.
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
        xUtil = new XUtil();
        this.isClick = isClick;
        this.cb = cb;

    }

    /**
     * Implemented by the host; in this adapter query is called only from the success handlers of
     * the two refund buttons, bt2 and bt4.
     */
    public interface Callback {
        public void query();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and all its
        // child views are resolved once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the list.
            convertView = mInflater.inflate(mResource, null);

            viewHolder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvOrderName);// 姓名
            viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tvOrderSubject);
            viewHolder.llCoupon = (LinearLayout) convertView.findViewById(R.id.llCoupon);
            viewHolder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
            viewHolder.bt1 = (Button) convertView.findViewById(R.id.button1);
            viewHolder.bt2 = (Button) convertView.findViewById(R.id.button2);
            viewHolder.bt3 = (Button) convertView.findViewById(R.id.button3);
            viewHolder.bt4 = (Button) convertView.findViewById(R.id.button4);
            viewHolder.bt5 = (Button) convertView.findViewById(R.id.button5);
            viewHolder.bt6 = (Button) convertView.findViewById(R.id.button6);
            viewHolder.bt7 = (Button) convertView.findViewById(R.id.button7);
            viewHolder.bt8 = (Button) convertView.findViewById(R.id.button8);
            viewHolder.tvOrderName = (TextView) convertView.findViewById(R.id.tvOrderName);//订单名
            viewHolder.tvOrderSubject = (TextView) convertView.findViewById(R.id.tvOrderSubject);//订单科目
            viewHolder.tvSalary5 = (TextView) convertView.findViewById(R.id.tvSalary5);//订单描述
            viewHolder.tvSalary2 = (TextView) convertView.findViewById(R.id.tvSalary2);//订单价格
            viewHolder.tvSalary3 = (TextView) convertView.findViewById(R.id.tvSalary3);//订单数量
            viewHolder.tvSalary4 = (TextView) convertView.findViewById(R.id.tvSalary4);//实付款
            viewHolder.tvSalary7 = (TextView) convertView.findViewById(R.id.tvSalary7);//优惠金额
            viewHolder.tvSalary8 = (TextView) convertView.findViewById(R.id.tvSalary8);//优惠类型
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.llback = (LinearLayout) convertView.findViewById(R.id.llback);
            viewHolder.rlback = (RelativeLayout) convertView.findViewById(R.id.rlback);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both backgrounds are reset on every bind so that a recycled row starts from the same
        // light background.
        viewHolder.llback.setBackgroundResource(R.color.abs__background_holo_light);
        viewHolder.rlback.setBackgroundResource(R.color.abs__background_holo_light);

        // Final copy of the position, captured by the click listeners below. They read mData at
        // click time, so a click acts on whatever order sits at this index at that moment.
        final int indexPosition = position;
        String headerPicture = mData.get(position).getPictureAddress();

        // 图片
        if (!StringUtils.isEmpty(headerPicture)) {
            // Only a non-empty address is loaded through XUtil; a null or empty address falls back
            // to the bundled default head image.
            xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, 2, 0);
        } else {
            viewHolder.ivHeader.setImageResource(R.drawable.default_head4);
        }
        // 姓名、剩余、订单名、价格描述、价格、数量、实付款
        if(mData.get(position).getStudentName().equals("")){
            // An empty student name shows the placeholder text for "not filled in". The name must
            // be non-null, since equals is called on it.
            viewHolder.tvName.setText("未填写");
        }else {
            viewHolder.tvName.setText(mData.get(position).getStudentName());
        }
        String surplusTime = mData.get(position).getSurplusTime();
        // The unit word 课时 is stripped before the prefix is added, so a surplus time of 5课时
        // displays as 剩余：5. surplusTime must be non-null.
        viewHolder.tv1.setText("剩余："+surplusTime.replace("课时",""));

        viewHolder.tvOrderSubject.setText(mData.get(position).getOrderName());
        viewHolder.tvSalary5.setText(mData.get(position).getOrderDescription());
        viewHolder.tvSalary2.setText("¥" + mData.get(position).getOrderPrice());
        viewHolder.tvSalary3.setText("数量:" + mData.get(position).getAmount());
        viewHolder.tvSalary4.setText("¥" + mData.get(position).getActualPayment());
        // Sales code 0 hides the discount row. Codes 1 and 2 show it with different labels and
        // with salesMoney prefixed by -¥, so 20 becomes -¥20. Any other code leaves the row's
        // visibility and texts as they were.
        if(mData.get(position).getSales().equals("0")){
            viewHolder.llCoupon.setVisibility(View.GONE);
        }else if(mData.get(position).getSales().equals("1")){//套餐包优惠
            viewHolder.llCoupon.setVisibility(View.VISIBLE);
            viewHolder.tvSalary8.setText("套餐包优惠：");
            viewHolder.tvSalary7.setText("-¥" + mData.get(position).getSalesMoney());
        }else if(mData.get(position).getSales().equals("2")){//优惠券
            viewHolder.llCoupon.setVisibility(View.VISIBLE);
            viewHolder.tvSalary8.setText("优惠券：");
            viewHolder.tvSalary7.setText("-¥" + mData.get(position).getSalesMoney());
        }

        // 按钮
        // 立即支付
        viewHolder.bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出支付框
                Intent intent = new Intent(mContext, ChoicePayActivity.class);
                // Packs the order's id, name, description and actual payment into a PayNeed, which
                // is passed to ChoicePayActivity under the payNeed extra key.
                PayNeed payNeed = new PayNeed(
                        mData.get(indexPosition).getOrderID(),
                        mData.get(indexPosition).getOrderName(),
                        mData.get(indexPosition).getOrderDescription(),
                        mData.get(indexPosition).getActualPayment());
                intent.putExtra("payNeed", payNeed);
                mContext.startActivity(intent);
            }
        });

        // 申请退款
        viewHolder.bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only orderId is posted. On success the response result is cast to String, parsed
                // by Gson into a ResultModel, and its content is toasted before cb.query asks the
                // host to reload. A failure only toasts the shared network-error text and does not
                // call query.
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("orderId",
                        mData.get(indexPosition).getOrderID());
                xUtil.sendRequestByPost(mContext,
                        XUtil.setMethod("/order.action?action=refund"), paramsMap,
                        new XUtil.PostCallbackIA() {

                            @Override
                            public <T> void onSuccess(
                                    ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson(
                                        (String) responseInfo.result,
                                        ResultModel.class);
                                baseUtil.makeText(mContext, resultModel.getContent());
                                cb.query();
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                baseUtil.makeText(mContext, Constant.NETWORK_ERROR);
                            }
                        });
            }
        });

        // 分配
        viewHolder.bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入分配界面
                Intent intent = new Intent(mContext, CourseChoiceActivity.class);
                // The whole Order is put in as a Serializable extra, so Order must implement
                // Serializable or this click throws ClassCastException.
                intent.putExtra("order", (Serializable)mData.get(indexPosition));
                mContext.startActivity(intent);
            }
        });

        // 申请退款
        viewHolder.bt4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same refund post as bt2, except that an empty server content is replaced by a
                // refund-succeeded message and the failure text is also logged.
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("orderId",
                        mData.get(indexPosition).getOrderID());
                xUtil.sendRequestByPost(mContext,
                        XUtil.setMethod("/order.action?action=refund"), paramsMap,
                        new XUtil.PostCallbackIA() {

                            @Override
                            public <T> void onSuccess(
                                    ResponseInfo<T> responseInfo) {
                                Gson gson = new Gson();
                                ResultModel resultModel = gson.fromJson((String) responseInfo.result,
                                        ResultModel.class);
                                // The content must be non-null here, since equals is called on it.
                                if(!resultModel.getContent().equals("")){
                                    baseUtil.makeText(mContext, resultModel.getContent());
                                }else{
                                    baseUtil.makeText(mContext, "退款成功");
                                }
                                cb.query();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                baseUtil.makeText(mContext, Constant.NETWORK_ERROR);
                                baseUtil.infoLog(msg);
                            }
                        });
            }
        });

        // 课时评价查看
        viewHolder.bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderEvaluateActivity.class);
                // Opens the evaluation screen for this order, passing only its id under the
                // orderId key.
                intent.putExtra("orderId", mData.get(indexPosition).getOrderID());
                mContext.startActivity(intent);
            }

        });
        viewHolder.bt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入课表
                Intent intent = new Intent(mContext, CourseChoiceActivity.class);
                // Starts CourseChoiceActivity without any order extra, unlike bt3.
                mContext.startActivity(intent);
            }

        });

        viewHolder.bt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 课时评价查看
                Intent intent = new Intent(mContext, OrderEvaluateActivity.class);
                // Same target activity and same orderId extra as bt5.
                intent.putExtra("orderId", mData.get(indexPosition).getOrderID());
                mContext.startActivity(intent);
            }

        });
        viewHolder.bt8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a toast with the label and the row index; no request is sent.
                baseUtil.makeText(mContext, "撤销退款" + indexPosition);
            }

        });

        if (isClick) {
            // State codes 0 to 5 set labels for awaiting payment, paid, closed, refunded,
            // completed and in progress, and every one of these cases hides all eight buttons. Any
            // other code changes neither the label nor button visibility, so a recycled row keeps
            // its previous state.
            switch (mData.get(position).getOrderState()) {
                case 0:
                    viewHolder.tvSalary.setText("待付款");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.tvSalary.setText("已付款");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                case 2:
                    viewHolder.tvSalary.setText("已关闭");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.tvSalary.setText("已退款");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.tvSalary.setText("已完成");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                case 5:
                    viewHolder.tvSalary.setText("进行中");
                    viewHolder.bt1.setVisibility(View.GONE);
                    viewHolder.bt2.setVisibility(View.GONE);
                    viewHolder.bt3.setVisibility(View.GONE);
                    viewHolder.bt4.setVisibility(View.GONE);
                    viewHolder.bt5.setVisibility(View.GONE);
                    viewHolder.bt6.setVisibility(View.GONE);
                    viewHolder.bt7.setVisibility(View.GONE);
                    viewHolder.bt8.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        // tvSubject was looked up by the same id as tvOrderSubject, so this writes the order name
        // into that view a second time.
        viewHolder.tvSubject.setText(mData.get(position).getOrderName());

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row. tvName and
     * tvOrderName share one id, as do tvSubject and tvOrderSubject, so each pair refers to the
     * same TextView.
     */
    class ViewHolder {
        ImageView ivHeader;

        // 姓名、剩余
        TextView tvName;
        TextView tvSubject;
        LinearLayout llCoupon;
        /**
         * Receives the status label chosen by the state switch in getView.
         */
        TextView tvSalary;
        Button bt1;
        Button bt2;
        Button bt3;
        Button bt4;
        Button bt5;
        Button bt6;
        Button bt7;
        Button bt8;

        //订单名、价格描述、价格、数量、实付款
        TextView tvOrderName;
        TextView tvOrderSubject;
        TextView tvSalary5;
        TextView tvSalary2;
        TextView tvSalary3;
        TextView tvSalary4;
        TextView tvSalary7;
        TextView tvSalary8;
        // 状态
        TextView tvStatus;
        /**
         * Shows the remaining-hours text built from surplusTime.
         */
        TextView tv1;
        /**
         * Both containers are reset to the light background on every bind.
         */
        LinearLayout llback;
        RelativeLayout rlback;
    }
}
