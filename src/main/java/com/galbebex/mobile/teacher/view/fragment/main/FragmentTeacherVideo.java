/*
 * Shows a tutor's selfie pictures as a paged thumbnail grid, four per row and eight per page, from
 * a JSON result string held in the fragment arguments. init keeps only the pictureAddress entries
 * whose type equals Constant.PICTURE_TYPE_SELFIE and then calls appendPicture for the first page.
 * appendPicture adds rows to llVideoPanel and, while pictures remain, ends with a "load more"
 * label. Clicking that label removes it, advances start by rows and appends the next page. Tapping
 * a thumbnail opens GalleryActivity with the whole list and that picture's index.
 */
package com.galbebex.mobile.teacher.view.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.view.activity.home.GalleryActivity;
import com.galbebex.mobile.teacher.base.BaseFragment;
import com.galbebex.mobile.teacher.model.business.ResultModel;
import com.galbebex.mobile.teacher.tools.Constant;
import com.galbebex.mobile.teacher.tools.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTeacherVideo extends BaseFragment
{
	private int position;
	// 主view
	private View view;
	// 声明变量
	private LinearLayout llVideoPanel;
	private LinearLayout.LayoutParams lineParams;
	private LinearLayout.LayoutParams imageParams;
	private ArrayList<String> pictures;
	/**
	 * start is the index of the first picture on the page being appended; rows is the page size;
	 * totalCount is the number of kept selfies.
	 */
	private int start = 0;
	private int rows = 8;
	private int totalCount = 0;

	public static FragmentTeacherVideo newInstance(int position)
	{
		FragmentTeacherVideo f = new FragmentTeacherVideo();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateViewImpl(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_teacher_video, container, false);
		return view;
	}

	@Override
	public void init()
	{
		// 声明资源
		llVideoPanel = (LinearLayout) view.findViewById(R.id.llVideoPanel);

		// As with the course fragment, "data" is not put by newInstance and must be added by the
		// creator.
		String jsonData = getArguments().getString("data");
		Gson gson = new Gson();
		ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
		if (resultModel.getCode().equals("200"))
		{
			// 获取照片列表
			List<StringMap> pictureList = (List<StringMap>) ((StringMap) ((StringMap) resultModel.getDatas()).get("TutorInfo")).get("pictureAddress");
			lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
			imageParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			pictures = new ArrayList<String>();
			for (StringMap picMap : pictureList)
			{
				// Entries with no type are skipped rather than compared.
				if (picMap.get("pictureAddressType") != null)
				{
					if (picMap.get("pictureAddressType").equals(Constant.PICTURE_TYPE_SELFIE))
					{
						pictures.add((String) picMap.get("pictureAddress"));
					}
				}
			}
			totalCount = pictures.size();
			appendPicture();
		}
		else
		{
			baseUtil.makeText(getActivity(), resultModel.getContent());
		}
	}

	private void appendPicture()
	{
		List<String> tempList;
		// A full page is taken only while start's page number is below the number of whole pages.
		// With 20 pictures: start 0 takes [0,8), start 8 takes [8,16), and start 16 fails 2 < 2
		// and takes [16,20). The literal 8 matches rows only while rows stays 8.
		if (start / 8 < totalCount / 8)
			tempList = pictures.subList(start, start + rows);
		else
			tempList = pictures.subList(start, totalCount);
		LinearLayout llLine = null;
		for (int i = 0, len = tempList.size(); i < len; i++)
		{
			// The index in the whole list of pictures, past the pages shown before.
			final int galleryIndex = start + i;
			// A new row begins at every fourth slot and is attached to the panel once its fourth
			// slot is filled.
			if (i % 4 == 0)
			{
				llLine = new LinearLayout(getActivity());
				llLine.setLayoutParams(lineParams);
				llLine.setOrientation(LinearLayout.HORIZONTAL);
			}
			String thumb = tempList.get(i);
			// An empty address adds no view but still counts toward the four slots of its row.
			if (!StringUtils.isEmpty(thumb))
			{
				ImageView ivThumb = new ImageView(getActivity());
				ivThumb.setLayoutParams(imageParams);
				ivThumb.setPadding(5, 5, 5, 5);
				xUtil.displayAdImage(getActivity(), ivThumb, thumb);
				ivThumb.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent galleryIntent = new Intent(getActivity(), GalleryActivity.class);
						Bundle bundle = new Bundle();
						// The full list and the absolute index are passed, so the gallery can page
						// past the thumbnails shown so far.
						bundle.putStringArrayList("pictureList", pictures);
						bundle.putInt("galleryIndex", galleryIndex);
						galleryIntent.putExtras(bundle);
						startActivity(galleryIntent);
					}
				});
				llLine.addView(ivThumb);
			}
			if ((i + 1) % 4 == 0)
			{
				llVideoPanel.addView(llLine);
			}
		}

		// A partial last row would never be attached, because rows are only added after a fourth
		// slot. Blank weighted views pad it so the thumbnails keep quarter width. With 6 pictures,
		// 6 % 4 = 2, so blanks go in slots 2 and 3, and the row is attached at 3.
		if (tempList.size() > 0 && tempList.size() % 4 != 0)
		{
			for (int i = tempList.size() % 4; i < 4; i++)
			{
				ImageView ivThumb = new ImageView(getActivity());
				ivThumb.setLayoutParams(imageParams);
				llLine.addView(ivThumb);

				if (i == 3)
					llVideoPanel.addView(llLine);

			}
		}

		// 还有未显示的照片时才显示加载更多
		if (start + rows < totalCount)
			llVideoPanel.addView(createMoreButton());
	}

	private TextView createMoreButton()
	{
		// The font dimension is converted from pixels to dp and then applied in dip units.
		int dpSize = baseUtil.px2dip(getActivity(), getResources().getDimension(R.dimen.label2_font_size));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 20);
		TextView tvMore = new TextView(getActivity());
		tvMore.setGravity(Gravity.CENTER);
		tvMore.setLayoutParams(params);
		tvMore.setPadding(15, 25, 15, 25);
		tvMore.setTextColor(ResourceUtil.getColorByColorId(getActivity(), "lightbluegreen"));
		tvMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
		tvMore.setText("加载更多照片");
		tvMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label is always the panel's last child because it was added last, so
				// removing that child removes the label itself before the next page is appended.
				llVideoPanel.removeViewAt(llVideoPanel.getChildCount() - 1);
				start += rows;
				appendPicture();
			}
		});
		return tvMore;
	}

	@Override
	public void operation()
	{
	}

	@Override
	public void onDestroy()
	{
		// 清空资源
		view = null;
		llVideoPanel = null;
		super.onDestroy();
	}

}
