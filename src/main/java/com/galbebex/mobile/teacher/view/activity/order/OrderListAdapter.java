/*
 * Draws each Order of the activity's list as a row with head picture, student name, order name,
 * buy time, payment, status label and red dot. The list is kept by reference, so rows added or
 * cleared by the activity appear after notifyDataSetChanged. getView inflates a row only when no
 * recycled view is given and stores its child views in a ViewHolder tag for reuse. Every per-row
 * value is written on each call, so a recycled row does not keep the last order's data. Status
 * labels and colours are written only when isClick is true.
 */
package com.galbebex.mobile.teacher.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarera.netacalendar.CircleImageView;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.Order;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.CircularImageView;

import java.util.List;

class OrderListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's list itself, not a copy, so size and items always follow its current contents.
     */
    private List<Order> mData;
    private int mResource;
    private XUtil xUtil;
    private boolean isClick = false;
    private BaseUtil baseUtil = new BaseUtil();


    public OrderListAdapter(Context context, List<Order> data, int resource, boolean isClick) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
        xUtil = new XUtil();
        this.isClick = isClick;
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
        // Every row reports id 0; the order list's click handler goes by position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row; otherwise the cached holder avoids repeated
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(mResource, null);
            holder.ivHeader = (CircularImageView) convertView.findViewById(R.id.ivHeader);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvTutorName);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvOrderSubject);
            holder.tvSalary = (TextView) convertView.findViewById(R.id.tvSalary);
            holder.tvBuyTime = (TextView) convertView.findViewById(R.id.tvBuyTime);
            holder.tvSalary4 = (TextView) convertView.findViewById(R.id.tvSalary4);
            holder.ivIsRed = (CircleImageView) convertView.findViewById(R.id.ivIsRed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String headerPicture = mData.get(position).getPictureAddress();
        // With no picture the default head is shown, so a recycled row does not show the previous
        // order's picture.
        if (!StringUtils.isEmpty(headerPicture)) {
            holder.ivHeader.setCircleRadiu(15);
            xUtil.displayImage(mContext, holder.ivHeader, headerPicture, 2, 0);
        } else {
            holder.ivHeader.setImageResource(R.drawable.default_head4);
        }
        // An empty student name shows the "not filled in" text (未填写).
        if (mData.get(position).getStudentName().equals("")) {
            holder.tvName.setText("未填写");
        } else {
            holder.tvName.setText(mData.get(position).getStudentName());
        }
        mData.get(position).getSurplusTime();
        holder.tvSubject.setText(mData.get(position).getOrderName());
        // Each dash becomes a dot, so a year-month-day time shows as year.month.day.
        holder.tvBuyTime.setText("" + mData.get(position).getBuyTime().replaceAll("-", "."));
        // The payment goes through getDecimalTwo and gets the yuan sign (元) appended.
        holder.tvSalary4.setText(baseUtil.getDecimalTwo(mData.get(position).getActualPayment()) + "元");
        // With isClick false, tvSalary text and both colours are not set here and keep what the
        // layout or a recycled row had.
        if (isClick) {
            // Besides the label, the payment text takes the same colour as the status; a state
            // outside 0 to 5 changes neither.
            switch (mData.get(position).getOrderState()) {
                case 0:
                    holder.tvSalary.setText("待付款");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.yellow2));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.yellow2));
                    break;
                case 1:
                    holder.tvSalary.setText("已付款");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
                    break;
                case 2:
                    holder.tvSalary.setText("已取消");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    break;
                case 3:
                    holder.tvSalary.setText("已退款");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    break;
                case 4:
                    holder.tvSalary.setText("已完成");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightgray5));
                    break;
                case 5:
                    holder.tvSalary.setText("进行中");
                    holder.tvSalary.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
                    holder.tvSalary4.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
                    break;
            }
        }
        // Visibility is set in both branches so a recycled row never keeps another order's red
        // dot.
        if (mData.get(position).isRed()) {
            holder.ivIsRed.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsRed.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Static so it holds no reference to the adapter; one instance is stored as each row view's
     * tag.
     */
    private static class ViewHolder {
        CircularImageView ivHeader;
        TextView tvName;
        TextView tvSubject;
        TextView tvSalary;
        TextView tvBuyTime;
        TextView tvSalary4;
        CircleImageView ivIsRed;
    }

}
