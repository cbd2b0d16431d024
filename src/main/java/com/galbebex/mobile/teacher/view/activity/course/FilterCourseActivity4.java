/*
 * Lets the user pick one of a tutor's teaching addresses. init reads the "tutorId" extra, posts it
 * as "tid" to the school teacher action, turns the reply's address array into Address objects and
 * shows each one as "name----address" in lvFilterItem. Tapping a row returns that Address under
 * the "address" extra with RESULT_OK and closes the screen. mListItems and the adapter rows are
 * built in the same order, so a row's position indexes mListItems directly.
 */
package com.galbebex.mobile.teacher.view.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.Address;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterCourseActivity4 extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header; // 头部

	/**
	 * Null until the request succeeds; rows exist only after that, so itemClick always finds it
	 * filled.
	 */
	private List<Address> mListItems;

	private SimpleAdapter mAdapter;

	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter_single);
		// Must follow setContentView so header and lvFilterItem resolve against this layout.
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {
			@Override
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(FilterCourseActivity4.this, R.string.subject));
			}

			@Override
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		});

		Intent data = getIntent();
        // A missing extra leaves tutorId null, and it goes into the map as null.
        String tutorId = data.getStringExtra("tutorId");

		Map<String, Object> paramsMap = new HashMap<String, Object>();

		paramsMap.put("tid", tutorId);

		xUtil.sendRequestByPost(this,
				XUtil.setMethod("/school.action?action=teacher"),
				paramsMap, new XUtil.PostCallbackIA() {
					@Override
					public <T> void onSuccess(ResponseInfo<T> responseInfo) {
						Gson gson = new Gson();
						ResultModel resultModel = gson.fromJson(
								(String) responseInfo.result, ResultModel.class);
						// Expects datas to be an object with an "address" array; each entry
						// becomes one row.
						StringMap datas = (StringMap) resultModel.getDatas();
						mListItems = getAddressList((ArrayList<StringMap>) datas.get("address"));

						List<HashMap<String, Object>> itemAll = new ArrayList<HashMap<String, Object>>();

						int len = mListItems.size();
						for(int i=0; i<len;i++){
							HashMap<String, Object> item = new HashMap<String, Object>();
							// E.g. addressName A with address B is shown as "A----B".
							item.put("tvName",mListItems.get(i).getAddressName()+"----"+mListItems.get(i).getAddress());

							itemAll.add(item);
						}

						// Binds the "tvName" key to the R.id.tvName view in item_text for every
						// row.
						mAdapter = new SimpleAdapter(FilterCourseActivity4.this, itemAll, R.layout.item_text, new String[] { "tvName" }, new int[] { R.id.tvName });
						lvFilterItem.setAdapter(mAdapter);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure no adapter is set, so the list stays empty.
						baseUtil.makeText(FilterCourseActivity4.this, Constant.NETWORK_ERROR);
						baseUtil.infoLog(msg);
					}
				});
	}

	@Override
	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获取上课地址
	 *
	 * @param maps 返回的Json map集
	 * @return 上课地址列表
	 */
	private List<Address> getAddressList(ArrayList<StringMap> maps) {
		// Builds one Address per map in reply order; a missing key gives a null field, and a
		// non-string value fails the cast.
		List<Address> addressList = new ArrayList<Address>();

		for (int i = 0; i < maps.size(); i++) {
			String addressId = (String) maps.get(i).get("addressId");
			String addressName = (String) maps.get(i).get("addressName");
			String address = (String) maps.get(i).get("address");

			Address addressItem = new Address(addressId, addressName, address);

			addressList.add(addressItem);
		}

		return addressList;
	}

	@OnItemClick(R.id.lvFilterItem)
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,CourseChoiceActivity.class);
		// No header rows come before the items here, so position maps straight onto mListItems.
		intent.putExtra("address",mListItems.get(position));
		setResult(Activity.RESULT_OK, intent);

		finish();
	}
}
