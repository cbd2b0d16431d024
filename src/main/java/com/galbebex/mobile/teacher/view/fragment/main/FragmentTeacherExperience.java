/*
 * Shows a tutor's teaching characteristics, coaching experience, successful cases and
 * self-description, parsed from a JSON string in the fragment arguments. onCreateViewImpl inflates
 * the root view, init looks up the child views in it and then calls loadData. loadData decodes the
 * payload with Gson, hides every section whose list or text is empty, and fills the rest; each
 * experience or case becomes one row built by the two append methods. A row whose text is too long
 * is clipped, and tapping it toggles the full text.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.ResourceUtil;
import com.galbebex.mobile.teacher.widget.TeachingFeatures;

import java.util.ArrayList;

/**
 * <p>导师经历</p>
 */
public class FragmentTeacherExperience extends BaseFragment {

	//当前页面的位置
	private int position;

	//容器视图
	private View view;

	//Label
	private TextView teachingFeaturesLabel, experienceLabel, successCaseLabel, selfDescriptionLabel;

	//讲课特点
	private TeachingFeatures teachingFeatures;
	//执教经历
	private LinearLayout llExperience;
	//成功案例
	private LinearLayout llSuccessCase;
	//自我描述
	private TextView tvSelfDescription;

	/**
	 * Arguments go in a Bundle so they come back when the system recreates the fragment; only
	 * position is put here, so the "data" string read by loadData has to be added to these
	 * arguments elsewhere.
	 */
	public static FragmentTeacherExperience newInstance(int position){
		FragmentTeacherExperience f = new FragmentTeacherExperience();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null when the fragment was built through newInstance.
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself; the field is
		// kept because init finds every child view through it.
		view = inflater.inflate(R.layout.fragment_teacher_experience, container, false);
		return view;
	}

	@Override
	public void init() {
		//Label
		teachingFeaturesLabel = (TextView) view.findViewById(R.id.teachingFeaturesLabel);
		experienceLabel = (TextView) view.findViewById(R.id.experienceLabel);
		successCaseLabel = (TextView) view.findViewById(R.id.successCaseLabel);
		selfDescriptionLabel = (TextView) view.findViewById(R.id.selfDescriptionLabel);

		//讲课特点
		teachingFeatures = (TeachingFeatures) view.findViewById(R.id.teachingFeatures);
		//执教经历
		llExperience = (LinearLayout) view.findViewById(R.id.llExperience);
		//成功案例
		llSuccessCase = (LinearLayout) view.findViewById(R.id.llSuccessCase);
		//自我描述
		tvSelfDescription = (TextView) view.findViewById(R.id.tvSelfDescription);
		// Runs last because it writes into the views looked up above.
		loadData();
	}

	@Override
	public void operation() {

	}


	private void loadData() {

		String data = getArguments().getString("data");

		Gson gson = new Gson();
		// Nested JSON objects and arrays are decoded without a target type, so the casts below
		// expect objects as StringMap and arrays as ArrayList.
		ResultModel resultModel = gson.fromJson(data,
				ResultModel.class);

		// Any code other than "200" skips all rendering and only shows the result's content text
		// as a message.
		if (resultModel.getCode().equals("200")) {
			// Data sits under datas.TutorInfo: selfDescription and successfulCaseList there,
			// characteristics and experiences one level deeper under seniority; a missing list
			// comes back null, and its size() call below then throws.
			StringMap mapDatas = (StringMap) ((StringMap) resultModel.getDatas()).get("TutorInfo");

			StringMap seniority = (StringMap) mapDatas.get("seniority");
			String selfDescription = (String) mapDatas.get("selfDescription");
			@SuppressWarnings("unchecked")
			ArrayList<StringMap> successfulCaseList = (ArrayList<StringMap>) mapDatas.get("successfulCaseList");

			@SuppressWarnings("unchecked")
			ArrayList<String> characteristics = (ArrayList<String>) seniority.get("characteristics");
			@SuppressWarnings("unchecked")
			ArrayList<StringMap> experiences = (ArrayList<StringMap>) seniority.get("experiences");

			int experienceSize = experiences.size();
			int successfulCaseSize = successfulCaseList.size();

			//判断讲课特点
			if (characteristics.size() == 0) {
				teachingFeaturesLabel.setVisibility(View.GONE);
				teachingFeatures.setVisibility(View.GONE);
			} else {//填入标签
				teachingFeatures.setFeatures(characteristics);
			}

			//填写自我描述
			if(StringUtils.isEmpty(selfDescription)) {
				selfDescriptionLabel.setVisibility(View.GONE);
				tvSelfDescription.setVisibility(View.GONE);
			} else {
				tvSelfDescription.setText(selfDescription);
			}

			//填入教授经历
			for (int i = 0; i < experienceSize; i ++) {
				StringMap experience = experiences.get(i);
				appendExperienceRow(experience);
			}
			// With no entries the loop above adds nothing, and the whole section, heading
			// included, is hidden.
			if (experienceSize == 0) {
				experienceLabel.setVisibility(View.GONE);
				llExperience.setVisibility(View.GONE);
			}

			//填入成功案例
			for (int i = 0; i < successfulCaseSize; i ++) {
				StringMap successfulCase = successfulCaseList.get(i);
				appendSuccessfulCaseRow(successfulCase);
			}
			if (successfulCaseSize == 0) {
				successCaseLabel.setVisibility(View.GONE);
				llSuccessCase.setVisibility(View.GONE);
			}

		} else {
			baseUtil.makeText(getActivity(), resultModel.getContent());
		}
	}

	/**
	 * <p>追加执教经历</p>
	 */
	private void appendExperienceRow(StringMap experience) {

		// Inflated without a parent; the row only gets layout params when it is added to
		// llExperience at the end.
		View expenseView = View.inflate(getActivity(), R.layout.item_text_singleline, null);

		String content = (String) experience.get("content");

		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		LinearLayout llDetail = (LinearLayout)  expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);

		// Example: a 250-character text shows its first 100 characters plus "...", 103 in all, and
		// keeps the full text for the tap handler; text of 100 characters or fewer is shown whole
		// and the expand control is hidden.
		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);

			final String finalContent = content;
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The expanded state is read back from the label text, so whatever text the
					// layout gives tvExpand decides which branch the first tap takes.
					if (tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(finalContent);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		// Rows are appended in list order, so they show in the order the server sent them.
		llExperience.addView(expenseView);
	}

	/**
	 * <p>追加成功案例</p>
	 */
	private void appendSuccessfulCaseRow(StringMap successfulCase) {
		View expenseView = View.inflate(getActivity(), R.layout.item_text_singleline, null);

		String content = (String) successfulCase.get("content");

		final TextView tvDescription = (TextView) expenseView.findViewById(R.id.tvDescription);
		LinearLayout llDetail = (LinearLayout)  expenseView.findViewById(R.id.llDetail);
		final TextView tvExpand = (TextView) expenseView.findViewById(R.id.tvExpand);
		final ImageView ivExpand = (ImageView) expenseView.findViewById(R.id.ivExpand);

		if (content.length() > 100) {
			final String subContent = content.substring(0, 100) + "...";
			tvDescription.setText(subContent);

			final String finalContent = content;
			llDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tvExpand.getText().equals("展开")) {
						ivExpand.setRotation(270);
						tvExpand.setText("收起");
						tvDescription.setText(finalContent);
					} else {
						ivExpand.setRotation(90);
						tvExpand.setText("展开");
						tvDescription.setText(subContent);
					}
				}
			});
		} else {
			tvDescription.setText(content);
			llDetail.setVisibility(View.GONE);
		}
		llSuccessCase.addView(expenseView);
	}

	/**
	 * Lets the caller of createMoreButton decide what a tap on the button loads.
	 */
	private interface LoadMoreCallback {
		void loadMore();
	}

	private TextView createMoreButton(final LoadMoreCallback callback) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView tvMore = new TextView(getActivity());
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setLayoutParams(params);
		tvMore.setPadding(15,15,15,15);
		// The colour is looked up by its resource name rather than by id.
		tvMore.setTextColor(ResourceUtil.getColorByColorId(getActivity(), "lightbluegreen"));
		// Without a unit, setTextSize takes the value in sp; the padding above is in raw pixels.
		tvMore.setTextSize(16);
		tvMore.setText("查看全部");
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.loadMore();
			}
		});
		return tvMore;
	}

	@Override
	public void onDestroy() {
		// Drops the view references so the inflated tree can be collected; System.gc() is only a
		// request to the runtime.
		view = null;
		teachingFeatures = null;
		llExperience = null;
		llSuccessCase = null;
		tvSelfDescription = null;
		System.gc();
		super.onDestroy();
	}

}
