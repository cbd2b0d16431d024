/*
 * Lets a teacher choose a subject and grade, enter a price inside a cached allowed range, save it
 * as a lesson, and then manage discount packages for that lesson. init reads the range, wires the
 * header save button, subject filter, price watcher and add-package button, and in "query" mode
 * opens an existing lesson read-only. Saving posts the pager's subject parameters plus the price
 * and keeps the returned id in sumId. refresh posts sumId and render rebuilds the package list
 * from the reply. Returning from the package screen, or a row's refreshList callback, runs refresh
 * again.
 */
package com.galbebex.mobile.teacher.view.activity.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.adapter.LessonPackageListAdapter;
import com.galbebex.mobile.teacher.base.BaseActivity;
import com.galbebex.mobile.teacher.model.business.LessonNeed;
import com.galbebex.mobile.teacher.model.business.LessonPagerBean;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.widget.FilterBarSubjectView;
import com.galbebex.mobile.teacher.widget.HeaderHasOtherButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加课程信息
 */
public class LessonAddActivity extends BaseActivity {
	@ViewInject(R.id.btnBack)
	private LinearLayout btnBack;
	@ViewInject(R.id.header)
    private HeaderHasOtherButtonView otherButtonView;
	@ViewInject(R.id.filterBarSubject)
    private FilterBarSubjectView filterBarSubject;
	@ViewInject(R.id.et_price)
    private EditText etLessonPrice;
	@ViewInject(R.id.lv_pack)
	private ListView lvPack;
	@ViewInject(R.id.btn_add)
	private Button btnAddPack;
	/**
	 * 分页
	 */
	private LessonPagerBean pagerBean;
	/**
	 * 列表条目数据
	 */
	private List<StringMap> mListItems;
	/**
	 * 列表适配器
	 */
	private LessonPackageListAdapter mAdapter;
	/**
	 * 保存开始价格
	 */
	private float startPrice;
	/**
	 * 保存结束价格
	 */
	private float endPrice;
	/**
	 * 保存课程价格
	 */
	private float lessonPrice;
	/**
	 * 保存课程总ID
	 */
	private String sumId;
	/**
	 * 课程对象 查看用
	 */
	private LessonNeed lessonNeed;
	/**
	 * 是否保存过了
	 */
	private boolean isSave;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lesson_set_price);
		ViewUtils.inject(this);
	}

	@Override
	public void init() {
		// The cached "getSumLevel" JSON, stored by LessonSetActivity as it lists the lessons,
		// supplies the allowed price range.
		String getSumLevel = baseUtil.getStringSharedPreferences(this, "SYSTEM_INFORMATION_TEACHER", "getSumLevel", "");
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(getSumLevel, ResultModel.class);
		if(resultModel.getCode().equals("200")){
			StringMap datas = (StringMap) resultModel.getDatas();
			// Gson reads untyped JSON numbers as Double, so the value is turned into text and
			// parsed, e.g. 50 becomes "50.0" and then 50.0f; if the cached code is not "200" both
			// bounds stay 0, and only a price of 0 passes the range checks.
			startPrice = Float.valueOf(datas.get("startPrice")+"");
			endPrice = Float.valueOf(datas.get("endPrice")+"");
		}
		pagerBean = new LessonPagerBean(); 
		/**
		 * 初始化标题栏
		 */
		otherButtonView.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
			public void setTitle(TextView tvTitle) {
				tvTitle.setText(ResourceUtil.getStringByID(LessonAddActivity.this, R.string.subject_set));
			}
			public void goBack(LinearLayout btnBack) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			@Override
			public void otherButton(TextView btnOther) {
				btnOther.setText(ResourceUtil.getStringByID(LessonAddActivity.this, R.string.save));
				btnOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The range is inclusive: with bounds 50 and 200, a price of 30 only shows
						// the hint, while 50 or 200 can be saved.
						if(lessonPrice<startPrice||lessonPrice>endPrice){
							Toast.makeText(LessonAddActivity.this, "价格请设置在"+startPrice+"元--"+endPrice+"元之间", Toast.LENGTH_SHORT).show();
						}else{
							// Once isSave is true, after a successful upload or in query mode,
							// further taps on save do nothing.
							if(!isSave){
								upLoadLesson();
							}
						}
					}
				});
			}
		});
		/**
		 * 初始化课程选项
		 */
		filterBarSubject.setFilterCallback(new FilterBarSubjectView.FilterCallback() {
			public void onChangeSubject(String text) {
				// The filter reports "subjectId,yearId"; a literal "null" grade becomes "", so
				// "3,null" gives subject "3" and year "".
				String[] subjectAndGrade=text.split(",");
				pagerBean.setSubjectId(subjectAndGrade[0]);
				pagerBean.setYearId(subjectAndGrade[1].equals("null")?"":subjectAndGrade[1]);
			}
		});
		/**
		 * 价格输入框改动事件
		 */
		etLessonPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String price = etLessonPrice.getText()+"";
				// lessonPrice always follows the field: empty text or text that is not a number
				// gives 0, which fails any range whose start is above 0.
				if(!price.equals("")){
					// Text that is not a number (for example a lone ".") counts as 0.
					try {
						lessonPrice = Float.valueOf(price+"");
					} catch (NumberFormatException e) {
						lessonPrice = 0;
					}
				}else{
					lessonPrice = 0;
				}
			}
		});
		/**
		 * 添加优惠事件
		 */
		btnAddPack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Out-of-range prices silently ignore the tap; otherwise the package screen
				// receives the price, the range and the saved lesson id under request code 0.
				if(lessonPrice>=startPrice&&lessonPrice<=endPrice){
					Intent intent = new Intent(LessonAddActivity.this,LessonAddPackageActivity.class);
					intent.putExtra("lessonPrice", lessonPrice);
					intent.putExtra("startPrice", startPrice);
					intent.putExtra("endPrice", endPrice);
					intent.putExtra("sumId", sumId);
					startActivityForResult(intent, 0);
				}
			}
		});
		// The add-package button stays hidden until a lesson has an id, either after upLoadLesson
		// succeeds or in query mode.
		btnAddPack.setVisibility(View.INVISIBLE);
		/**
		 * 重置分页参数
		 */
		pagerBean.reset();
		Intent ent = getIntent();
		String state = ent.getStringExtra("state");
		// The "state" extra is required; "add" keeps the editable defaults, while "query" locks
		// the filter and price, fills them from the passed LessonNeed and loads its packages.
		if (state.equals("add")) {
		} else if (state.equals("query")) {
			isSave = true;
			filterBarSubject.setTouch(false);
			btnAddPack.setVisibility(View.VISIBLE);
			etLessonPrice.setFocusable(false);
			lessonNeed = (LessonNeed) ent.getSerializableExtra("lessonNeed");
			lessonPrice = Float.valueOf(lessonNeed.getPrice());
			filterBarSubject.setTvText(lessonNeed.getLessonName());
			// The price is shown as a formatted float, so a stored "120" appears as "120.0".
			etLessonPrice.setText(lessonPrice+"");
			sumId = lessonNeed.getLessonId();
			refresh();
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
		/** 关闭加载对话框 */
		xUtil.dimissLoadingDialog();
		btnBack = null;
		otherButtonView = null;
		filterBarSubject = null;
		pagerBean = null;
        System.gc();
        /** 超类 */
        super.onDestroy();
	}
	
	/**
	 * 添加课程总信息
	 */
	private void upLoadLesson() {
		// The subject and grade from the filter reach the server through the pager's parameters,
		// and the price is added as text.
		Map paramsMap = pagerBean.genRequestParams();
		paramsMap.put("price", lessonPrice+"");
		/** 提交参数 */
		xUtil.sendRequestByPost(this, XUtil.setMethod("/teacherTimeSum.action?action=add")
				, paramsMap, new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				if(resultModel.getCode().equals("200")){
					StringMap datas = (StringMap) resultModel.getDatas();
					// The returned id becomes sumId, which the package screen and refresh both
					// need; the same UI lock as query mode follows.
					sumId = (String) datas.get("id");
					isSave = true;
					filterBarSubject.setTouch(false);
					btnAddPack.setVisibility(View.VISIBLE);
					etLessonPrice.setFocusable(false);
				}else{
					baseUtil.makeText(LessonAddActivity.this, resultModel.getContent());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the package screen reloads the packages, whatever the request or result
		// code.
		refresh();
	}
	
	/**
	 * 刷新优惠内容
	 */
	private void refresh() {
		Map<String, Object> paramsMap=new HashMap<String,Object>();
		// Packages are fetched by the lesson's sumId alone.
		paramsMap.put("sumId", sumId);
		xUtil.sendRequestByPost(this, XUtil.setMethod("/preferential.action"), paramsMap, 
				new XUtil.PostCallbackIA() {
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				/** 解析返回JSON串 */
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
				/** 判断返回结果 */
				if(resultModel.getCode().equals("200")){
					render(jsonData);
				}else{
					baseUtil.makeText(LessonAddActivity.this, resultModel.getContent());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}); 
	}
	
	private void render(String jsonData) {
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		// The reply is parsed again here, even though refresh already checked the same code.
		if(resultModel.getCode().equals("200")){
			if(mListItems != null){
				mListItems.clear();
				mListItems = null;
			}
			mAdapter = null;
			// Each reply replaces both the list and the adapter instead of updating them in place.
			mListItems = (ArrayList<StringMap>) ((StringMap) resultModel.getDatas()).get("preferential");
			// A row's refreshList callback runs refresh, so a change made from a package row
			// reloads the whole list.
			mAdapter = new LessonPackageListAdapter(LessonAddActivity.this,mListItems,R.layout.item_lesson_get_package,new LessonPackageListAdapter.Callback() {
				@Override
				public void refreshList() {
					refresh();
				}
			});
			registerForContextMenu(lvPack);
			lvPack.setAdapter(mAdapter);
		}else{
			baseUtil.makeText(this, resultModel.getContent());
		}
	}
}
