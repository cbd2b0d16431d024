/*
 * Loads a teacher's evaluations three at a time and adds one inflated row per evaluation to a
 * vertical panel, with a "load more" text button after each page that is not the last. init reads
 * the teacher id, font size and screen size, then calls loadData. The success callback fills the
 * panel, shows the total and moves start forward. The button removes itself from the end of the
 * panel and calls loadData again, so pages pile up under the earlier ones. Each row's rating label
 * comes from computeEvaluate, and tapping a row opens a popup with the full comment.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.sys.ScreenMessage;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.tools.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTeacherEvaluate extends BaseFragment {
	
	private int position;
	private View view;
	//线性布局面板
	private LinearLayout llEvaluatePanel;
	
	/**
	 * Puts only position into the arguments; init also reads tutorId from the same bundle, so the
	 * caller has to add it there.
	 */
	public static FragmentTeacherEvaluate newInstance(int position) {

		FragmentTeacherEvaluate mf = new FragmentTeacherEvaluate();
		Bundle args = new Bundle();
		args.putInt("position", position);
		mf.setArguments(args);
		return mf;
	}

	private RelativeLayout rlGotoEvaluateList;//去评价列表
	private TextView tvEvaluateCount;//评价总数
	private String tutorId;
	//开始逻辑查询开始位置
	private int start = 0;
	//获取查询行数
	private int rows = 3;
	//字体大小
	private int dpSize = 0;
	//屏幕宽度
	private int screenWidth = 0;
	//屏幕高度
	private int screenHeight = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
	}
	
	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_teacher_evaluate, container, false);
		
		return view;
	}
	
	@Override
	public void init() {
		
		// Converts the label font size from pixels to dp, so that setTextSize with
		// COMPLEX_UNIT_DIP in createMoreButton gives the same size as the dimension.
		dpSize = baseUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.label2_font_size));
		//获取老师的id
		tutorId = this.getArguments().getString("tutorId");
		//评价列表面板
		llEvaluatePanel = (LinearLayout) view.findViewById(R.id.llEvaluatePanel);
		rlGotoEvaluateList = (RelativeLayout) view.findViewById(R.id.rlGotoEvaluateList);
		tvEvaluateCount = (TextView) view.findViewById(R.id.tvEvaluateCount);
		// The request is posted before the screen size is read; the popup uses screenWidth and
		// screenHeight only when a row is clicked.
		loadData();
		ScreenMessage sm =baseUtil.getScreenMessage(getActivity());
		screenWidth = sm.getWidth();
		screenHeight = sm.getHeight();
		
	}
	
	private void loadData() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// start and rows are sent as strings, and tid is the id taken from the arguments.
		paramsMap.put("tid", tutorId);
		paramsMap.put("start", String.valueOf(start));
		paramsMap.put("rows", String.valueOf(rows));
		xUtil.sendRequestByPost(getActivity() , XUtil.setMethod("/comment.action?action=index"),paramsMap, new XUtil.PostCallbackIA() {
			
			@Override
			public <T> void onSuccess(ResponseInfo<T> responseInfo) {
				String jsonData = (String) responseInfo.result;
				Gson gson = new Gson();
				ResultModel resultModel = gson.fromJson(jsonData,ResultModel.class);
				if(resultModel.getCode().equals("200")) {
					StringMap datas = (StringMap) resultModel.getDatas();
					List<StringMap> evaluationList = (List<StringMap>) datas.get("evaluationList");
					// totalCount arrives as a string; it sets the "N evaluations" label and
					// decides whether another page exists.
					int totalCount = Integer.parseInt((String) datas.get("totalCount"));
					tvEvaluateCount.setText("共" + totalCount + "条评价");
					for (StringMap map : evaluationList) {
						String name = (String) map.get("name");
						final String evaluationWords = (String) map.get("evaluationWords");
						String timeDescription = (String) map.get("timeDescription");
						String classType = (String) map.get("classType");
						// The three star ratings also arrive as strings and are parsed; a missing
						// or non-numeric value throws here.
						int star = Integer.parseInt((String) map.get("star"));
						int star2 = Integer.parseInt((String) map.get("star2"));
						int star3 = Integer.parseInt((String) map.get("star3"));
						int[] stars = {star, star2, star3};
						final View evaluateView = View.inflate(getActivity(), R.layout.item_evaluation, null);
						TextView tvName = (TextView) evaluateView.findViewById(R.id.tvName);
						TextView tvEvaluate = (TextView) evaluateView.findViewById(R.id.tvEvaluate);
						TextView tvSubject = (TextView) evaluateView.findViewById(R.id.tvSubject);
						TextView tvTime = (TextView) evaluateView.findViewById(R.id.tvTime);
						TextView tvResult = (TextView) evaluateView.findViewById(R.id.tvResult);
						ImageView ivHeader = (ImageView) evaluateView.findViewById(R.id.ivHeader);
						tvName.setText(name);
						tvEvaluate.setText(evaluationWords);
						tvSubject.setText(classType);
						tvTime.setText(timeDescription);
						String headerPicture = (String) map.get("headPicture");
						// The avatar is loaded only when a picture URL is present, so rows without
						// one keep the layout's default image.
						if(!StringUtils.isEmpty(headerPicture)){
							xUtil.displayImage(getActivity(), ivHeader, headerPicture,3, 0);
						}
						tvResult.setText(computeEvaluate(stars));
						llEvaluatePanel.addView(evaluateView);
						evaluateView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								LinearLayout popupView = (LinearLayout) LayoutInflater
										.from(getActivity()).inflate(R.layout.popup_text, null);
								TextView comment = (TextView) popupView.findViewById(R.id.tvComment);
								comment.setText(evaluationWords);
								// The popup is 90% of the screen width and half its height,
								// focusable, and centred on the fragment's root view. The
								// BitmapDrawable background lets it close on an outside touch.
								PopupWindow mPopWin = new PopupWindow(popupView,screenWidth * 9 / 10,
										screenHeight / 2, true);
								mPopWin.setBackgroundDrawable(new BitmapDrawable());
								mPopWin.showAtLocation(getView(), Gravity.CENTER, 0, 0);
								mPopWin.update();
							}
						});
						
					}
					
					// Example: with total 7 and rows 3, start 0 gives 3 < 7, so a button is added
					// and start becomes 3. Start 3 gives 6 < 7, so start becomes 6. Start 6 gives
					// 9, which is not below 7, so no button appears.
					if(start + rows < totalCount && totalCount > 0){
						llEvaluatePanel.addView(createMoreButton(new LoadMoreCallback() {
							
							@Override
							public void loadMore() {
								
							}
						}));
						FragmentTeacherEvaluate.this.start += rows;
					}
					
				}else {
					baseUtil.makeText(getActivity(), resultModel.getContent());
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				baseUtil.makeText(getActivity(), Constant.NETWORK_ERROR);
				// On failure, start is not advanced, so the added button retries the same page.
				llEvaluatePanel.addView(createMoreButton(new LoadMoreCallback() {
					
					@Override
					public void loadMore() {
						
					}
				}));
				
			}
		});
	}
	
	/**
	 * 创建加载更多按钮
	 * */
	private TextView createMoreButton(final LoadMoreCallback callback) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, 20, 0, 20);
	    TextView tvMore = new TextView(getActivity());
	    tvMore.setGravity(Gravity.CENTER);
	    tvMore.setLayoutParams(params);
		tvMore.setPadding(15, 25, 15, 25);
		tvMore.setTextColor(ResourceUtil.getColorByColorId(getActivity(), "lightbluegreen"));
		// dpSize is set in init, so the button has to be created after init has run.
		tvMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
		tvMore.setText("加载更多评价");
		tvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llEvaluatePanel.removeViewAt(llEvaluatePanel.getChildCount() - 1);
				loadData();
				callback.loadMore();
			}
		});
		return tvMore;
	}
	
	private interface LoadMoreCallback {
		void loadMore();
	}
	
	@Override
	public void operation() {
		
	}


	@Override
	public void onDestroy() {
		// Releases the root view, the panel and the teacher id before the superclass teardown,
		// then asks for a garbage collection.
		view = null;
		llEvaluatePanel= null;
		tutorId = null;
		System.gc();
		super.onDestroy();
	}
	
	/***
	 * 计算评价
	 * @param stars
	 * @return
	 */
	private String computeEvaluate(int[] stars) {

		// Classifies the three ratings. Any rating of 2 or lower gives 差评. All three at 8 or
		// higher gives 好评. Anything else gives 中评. Examples: {9, 8, 10} gives l1 = 3, so 好评. {9,
		// 5, 10} gives 中评. {9, 2, 10} gives l2 = 1, so 差评 even though the other two are high.
		String result = "";
		int l1 = 0;// 好评数
		int l2 = 0;// 差评数

		int len = stars.length;
		for (int i = 0; i < len; i++) {
			if (stars[i] <= 2) {
				l2++;
			} else if (stars[i] >= 8) {
				l1++;
			}
		}

		// Low ratings are checked first, so one low score outweighs any number of high ones.
		if (l2 > 0) {
			result = "差评";
		} else if (l1 == 3) {// 全是好评
			result = "好评";
		} else {
			result = "中评";
		}

		return result;
	}
}
