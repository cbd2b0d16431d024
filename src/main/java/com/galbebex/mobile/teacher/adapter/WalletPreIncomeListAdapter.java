/*
 * Binds a list of string-keyed maps, one per pre-income record, to list rows through the standard
 * BaseAdapter contract. getView inflates the caller-supplied layout only for a new row, caches its
 * six TextViews in a ViewHolder stored as the view's tag, then fills them from the map at the
 * requested position. The list is held by reference, not copied, so changes to it show up after
 * the owning view refreshes.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;

import java.util.List;

/**预创收列表Adapter
 *
 */
public class WalletPreIncomeListAdapter extends BaseAdapter {

    /**
     * Rows read the keys studentName, distributionType, addTime, orderNumber and money, and each
     * value is cast to String.
     */
    private List<StringMap> mData;
    private LayoutInflater mInflater;
    private int mResource;
    private Context mContext;

    public WalletPreIncomeListAdapter(Context context, List<StringMap> data, int resource) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        mResource = resource;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            // Inflation and the findViewById lookups happen only for a new row; reused rows take
            // their holder straight from the tag.
            convertView = mInflater.inflate(mResource, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvOrderNumber = (TextView) convertView.findViewById(R.id.tvOrderNumber);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.tvMoneyDecimal = (TextView) convertView.findViewById(R.id.tvMoneyDecimal);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StringMap mapObj = mData.get(position);
		String name = (String) mapObj.get("studentName");

        // An empty or null name shows the placeholder text instead of a blank cell.
        if (TextUtils.isEmpty(name)) {
            holder.tvName.setText("未填写");
        } else {
            holder.tvName.setText(name);
        }

        String distributionType = (String) mapObj.get("distributionType");
        //分成类型 0：自带生源 1:推荐收入 2：学咖生源
        if(distributionType.equals("0")){
            holder.tvType.setBackgroundResource(R.drawable.corner_view_mediumslateblue);
            holder.tvType.setText("自带生源");
        }else if(distributionType.equals("1")){
            holder.tvType.setBackgroundResource(R.drawable.corner_view_yellow);
            holder.tvType.setText("推荐收入");
        }else if(distributionType.equals("2")){
            holder.tvType.setBackgroundResource(R.drawable.corner_view_darkbluegreen);
            holder.tvType.setText("学咖生源");
        }
        holder.tvDate.setText((String) mapObj.get("addTime"));
        holder.tvOrderNumber.setText((String) mapObj.get("orderNumber"));
        String strMonery_1 = (String) mapObj.get("money");
        // The amount is split across two views: the cast to int truncates toward zero, so
        // "123.456" shows 123 in tvMoney.
        double mountOfMoney_1 = Double.parseDouble(strMonery_1);
        holder.tvMoney.setText(String.valueOf((int) mountOfMoney_1));
        // The regex removes leading digits and the dot, so a formatted value such as "123.46"
        // leaves "46", which is shown as ".46" beside the whole part.
        holder.tvMoneyDecimal.setText("." + BaseUtil.getDecimalTwo(strMonery_1).replaceAll("\\d+\\.", ""));

        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvType;
        TextView tvDate;
        TextView tvOrderNumber;
        TextView tvMoney;
        TextView tvMoneyDecimal;
    }


}
