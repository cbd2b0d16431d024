/*
 * Shows a list of banks fetched from the server and returns the one the user taps. init() posts to
 * "/bank.action" with no parameters. On a "200" reply, each entry of datas.list becomes a row map
 * holding its "name" under the key tvName, which the SimpleAdapter binds to R.id.tvName. A row tap
 * sends the chosen name back to the caller as the "bank" extra with RESULT_OK and closes the
 * screen.
 */
package com.galbebex.mobile.teacher.activity.me;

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
import com.galbebex.mobile.teacher.substance.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.view.HeaderOnlyBackButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
* 功能描述:选择银行
*/
public class ChooseBankActivity extends BaseActivity {
	@ViewInject(R.id.header)
	private HeaderOnlyBackButtonView header;// 头部
	@ViewInject(R.id.lvFilterItem)
	ListView lvFilterItem;
	/**
	 * Row data in display order. It is built only after a successful response, so it stays null
	 * until then, and row positions index straight into it.
	 */
	private List<HashMap<String, ?>> mListItems;
	private SimpleAdapter mAdapter;

	public void onCreateImpl(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_filter_single);
	    ViewUtils.inject(this);// 注入view和事件
	}

	public void init() {
		baseUtil.getStringSharedPreferences(this,
				"SYSTEM_INFORMATION_TEACHER", "bankList", null);

			header.setCallback(new HeaderOnlyBackButtonView.HeaderCallback() {

				@Override
				public void setTitle(TextView tvTitle) {
					tvTitle.setText(ResourceUtil.getStringByID(
							ChooseBankActivity.this, R.string.bank_card_bind));

				}

				@Override
				public void goBack(LinearLayout btnBack) {
					btnBack.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ChooseBankActivity.this.finish();
						}
					});

				}

			});

			xUtil.sendRequestByPost(ChooseBankActivity.this,
					XUtil.setMethod("/bank.action"), null,
					new XUtil.PostCallbackIA() {
						@Override
						public <T> void onSuccess(ResponseInfo<T> responseInfo) {
							String jsonData = (String) responseInfo.result;
							Gson gson = new Gson();
							ResultModel result = gson.fromJson(jsonData,
									ResultModel.class);
							if (result.getCode().equals("200")) {
								mListItems = new ArrayList<HashMap<String, ?>>();
								// Gson parses datas into its own StringMap type, so the reply has
								// to carry an object with a "list" array whose entries have a
								// "name" field.
								StringMap map = (StringMap) result.getDatas();
								List<StringMap> bankList = (List<StringMap>) map
										.get("list");
								// One row per bank entry: a list of three banks yields three rows,
								// and an empty list yields an empty list view.
								for (StringMap data : bankList) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("tvName", (String) data.get("name"));
									mListItems.add(item);
								}
								mAdapter = new SimpleAdapter(
										ChooseBankActivity.this,
										mListItems,
										R.layout.item_text,
										new String[] { "tvName" },
										new int[] { R.id.tvName });
								lvFilterItem.setAdapter(mAdapter);
							} else {
								// Replies with any code other than 200 show the server's content
								// text and leave the list empty.
								baseUtil.makeText(ChooseBankActivity.this,
										result.getContent());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport failures show the generic network error message instead.
							baseUtil.makeText(ChooseBankActivity.this,
									Constant.NETWORK_ERROR);
						}
					});
	}

	public void operation() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismisses any loading dialog still held by xUtil before the view references are
		// released.
		xUtil.dimissLoadingDialog();
		header = null;
		lvFilterItem = null;
		mListItems = null;
		mAdapter = null;
		System.gc();
		super.onDestroy();
	}

	@OnItemClick({ R.id.lvFilterItem })
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter was built from mListItems in the same order, so position maps directly to
		// the tapped bank; the row map holds only the name.
		HashMap<String, Object> map = (HashMap<String, Object>) mListItems
				.get(position);
		Intent intent = new Intent(ChooseBankActivity.this,
				MyWalletBindBankCardActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bank", (String) (map.get("tvName")));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		ChooseBankActivity.this.finish();
	}

}
