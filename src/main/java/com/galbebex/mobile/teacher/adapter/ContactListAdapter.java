/*
 * Shows students filtered by name or mobile, grouped into first-letter sections for a fast-scroll
 * index. The rows must already be ordered by "pinyin", as sortByPinyin does, so that each letter
 * is contiguous. notifyDataSetChanged rebuilds the shown rows, section titles and section starts
 * from the full list and the current key. getView and the SectionIndexer methods read those
 * results, and the Filter only changes the key.
 */
package com.galbebex.mobile.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人（学生）列表适配器：列表已按 "pinyin"（姓名拼音首字母）排好序，同一首字母为一节，
 * 每节第一行显示字母；按姓名或手机号过滤，只显示匹配的行
 */
public class ContactListAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	private LayoutInflater mInflater;
	private Context mContext;
	private int mResource;
	private XUtil xUtil = new XUtil();

	// 页面的全部联系人
	private List<StringMap> mData;
	// 过滤后显示的联系人
	private List<StringMap> mShown = new ArrayList<StringMap>();
	private String mKey = "";
	private List<String> mSections = new ArrayList<String>();
	/**
	 * Index in mShown of each section's first row; it runs parallel to mSections and only
	 * increases.
	 */
	private List<Integer> mSectionPositions = new ArrayList<Integer>();

	public ContactListAdapter(Context context, int resource, List<StringMap> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mData = data;
		notifyDataSetChanged();
	}

	/**
	 * 数据或搜索内容改变：重新过滤并分节
	 */
	@Override
	public void notifyDataSetChanged() {
		mShown.clear();
		mSections.clear();
		mSectionPositions.clear();
		for (StringMap item : mData) {
			String name = (String) item.get("studentName");
			String mobile = (String) item.get("mobile");
			// Case-sensitive substring match. The empty starting key keeps every row that has a
			// name or mobile, and a row with neither never shows.
			if ((name != null && name.contains(mKey)) || (mobile != null && mobile.contains(mKey))) {
				String section = getSection(item);
				// A section starts the first time its letter appears, at the current shown count.
				// For example, letters A, A, B give sections [A, B] starting at [0, 2].
				if (!mSections.contains(section)) {
					mSections.add(section);
					mSectionPositions.add(mShown.size());
				}
				mShown.add(item);
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 姓名拼音首字母（大写），不是字母的归入 #
	 */
	private String getSection(StringMap item) {
		String pinyin = (String) item.get("pinyin");
		// Null or empty pinyin gives "#". Otherwise the first character is uppercased, so "z"
		// becomes "Z", and "匿名" falls outside A–Z and becomes "#".
		char first = pinyin == null || pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
		}
		StringMap item = mShown.get(position);
		TextView tvHeader = (TextView) convertView.findViewById(R.id.tvHeader);
		int section = getSectionForPosition(position);
		tvHeader.setText(mSections.get(section));
		// Both visibilities are set because rows are recycled; only a section's first row shows
		// its letter.
		tvHeader.setVisibility(getPositionForSection(section) == position ? View.VISIBLE : View.GONE);

		ImageView ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
		// Reset first so a recycled row never keeps another student's photo when pic is empty.
		ivHeader.setImageResource(R.drawable.default_head4);
		String pic = (String) item.get("pic");
		if (!StringUtils.isEmpty(pic)) {
			xUtil.displayImage(mContext, ivHeader, pic, 0, 0);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText((String) item.get("studentName"));
		((TextView) convertView.findViewById(R.id.tvMobile)).setText((String) item.get("mobile"));
		TextView tvGrade = (TextView) convertView.findViewById(R.id.tvGrade);
		if (tvGrade != null) {
			tvGrade.setText((String) item.get("year"));
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Runs off the UI thread and only turns the constraint into a string, with null
				// becoming "". publishResults applies the key on the UI thread.
				results.values = constraint == null ? "" : constraint.toString();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mKey = (String) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return mSectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// With starts [0, 2, 5], position 4 gives section 1 and position 5 gives section 2; with
		// no sections it returns 0.
		while (section + 1 < mSectionPositions.size() && mSectionPositions.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	/**
	 * 按姓名拼音首字母排序（没有姓名的记为 "匿名"），首字母存入 "pinyin"
	 */
	public static void sortByPinyin(List<StringMap> list, BaseUtil baseUtil) {
		for (StringMap item : list) {
			String name = (String) item.get("studentName");
			// Only the first converted letter is kept. A missing name stores "匿名", which compares
			// greater than any ASCII letter and so sorts last.
			item.put("pinyin", TextUtils.isEmpty(name) ? "匿名" : baseUtil.converterToPinYin(name).substring(0, 1));
		}
		Collections.sort(list, new Comparator<StringMap>() {
			@Override
			public int compare(StringMap lhs, StringMap rhs) {
				return ((String) lhs.get("pinyin")).compareTo((String) rhs.get("pinyin"));
			}
		});
	}
}
