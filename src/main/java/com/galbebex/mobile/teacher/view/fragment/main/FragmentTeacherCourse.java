/*
 * Renders a tutor's addresses, course prices and weekly availability from a JSON result string
 * held in the fragment arguments. onCreateViewImpl inflates the layout and keeps it in view. init
 * then finds the widgets in that view and parses the string with Gson. On code "200" it fills the
 * address text, adds one price row per tutorPrice entry and marks a 21-slot week grid; any other
 * code shows the result's content as a message. onDestroy clears the held view references.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.widget.WeekTimeView;

import java.util.ArrayList;
import java.util.List;

public class FragmentTeacherCourse extends BaseFragment {
	private int position;
	// 主view
	private View view;
	// 声明变量
	private LinearLayout llCoursePrice;
	private WeekTimeView weekTimeView;
	private TextView tvAddress;

	public static FragmentTeacherCourse newInstance(int position) {
		FragmentTeacherCourse f = new FragmentTeacherCourse();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle save) {
		super.onCreate(save);
		// Arguments must already be set, as newInstance does, or getArguments() returns null and
		// this line throws.
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_course, container, false);
		return view;
	}

	/**
	 * Uses the view stored by onCreateViewImpl, so it must run after that method. The JSON is read
	 * from the "data" key, which newInstance does not put, so whoever creates the fragment must
	 * add it to the arguments.
	 */
	@Override
	public void init() {
		// 声明资源
		llCoursePrice = (LinearLayout) view.findViewById(R.id.llCoursePrice);
		weekTimeView = (WeekTimeView) view.findViewById(R.id.weekTimeView);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);

		String jsonData = getArguments().getString("data");
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if (resultModel.getCode().equals("200")) {
			// Gson parses untyped JSON objects into StringMap and arrays into lists, which is why
			// each level is cast by hand; a missing key yields null and the following calls throw.
			StringMap datas = (StringMap) resultModel.getDatas();
			StringMap tutorInfo = (StringMap) datas.get("TutorInfo");
			List<StringMap> addressList = (List<StringMap>) tutorInfo.get("address");
			List<StringMap> tutorPriceList = (List<StringMap>) tutorInfo.get("tutorPrice");
			for (int i = 0, len = addressList.size(); i < len; i++) {
				StringMap map = addressList.get(i);
				// Each address becomes one line shaped "name:address", e.g. "Home:12 Main St"
				// followed by a newline.
				tvAddress.append((String) map.get("addressName"));
				tvAddress.append(":");
				tvAddress.append((String) map.get("address"));
				tvAddress.append("\n");
			}
			for (int i = 0, len = tutorPriceList.size(); i < len; i++) {
				StringMap map = tutorPriceList.get(i);
				String classGrade = (String) map.get("classGrade");
				String classType = (String) map.get("classType");
				String classPrice = (String) map.get("classPrice");
				View courseView = View.inflate(getActivity(), R.layout.item_course_price, null);
				TextView tvName = (TextView) courseView.findViewById(R.id.tvName);
				TextView tvPrice = (TextView) courseView.findViewById(R.id.tvPrice);
				// Grade and type are joined with no separator, e.g. "Grade 3" + "Math" gives
				// "Grade 3Math".
				tvName.setText(new StringBuilder(String.valueOf(classGrade)).append(classType).toString());
				tvPrice.setText(new StringBuilder("￥").append(classPrice).append("/课时").toString());
				// The last price row hides its divider image, so no line is drawn below the final
				// entry.
				if (i == len - 1) {
					ImageView ivBaseline = (ImageView) courseView.findViewById(R.id.ivBaseline);
					ivBaseline.setVisibility(View.GONE);
				}
				llCoursePrice.addView(courseView);
			}

			// 为日历打钩
			boolean[] checkArray = new boolean[21];

			// The 21 flags are seven days times three day parts: indexes 0-6 are mornings, 7-13
			// afternoons and 14-20 evenings.
			ArrayList<ArrayList<Double>> partDayList = (ArrayList<ArrayList<Double>>) tutorInfo.get("partDay");
			for (ArrayList<Double> partDay : partDayList) {
				// Each entry is a [day, part] pair whose numbers Gson parsed as Double. Day must
				// be 1 to 7, or the array index goes out of bounds. For example, [3, 1] sets index
				// 3 + 6 = 9, the afternoon of day 3. A part other than 0, 1 or 2 is ignored.
				int day = partDay.get(0).intValue();
				int part = partDay.get(1).intValue();
				if (part == 0) {
					checkArray[day - 1] = true;// 上午
				} else if (part == 1) {
					checkArray[day + 6] = true;// 下午
				} else if (part == 2) {
					checkArray[day + 13] = true;// 晚上
				}
			}
			weekTimeView.setSelectedDay(checkArray);
		} else {
			baseUtil.makeText(getActivity(), resultModel.getContent());
		}

	}

	@Override
	public void operation() {

	}

	@Override
	public void onDestroy() {
		// 清空资源
		view = null;
		llCoursePrice = null;
		weekTimeView = null;
		tvAddress = null;
		System.gc();
		super.onDestroy();
	}

}
