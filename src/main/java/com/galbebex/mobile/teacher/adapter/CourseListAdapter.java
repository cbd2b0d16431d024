/*
 * Shows one row per Course from a list the caller supplies, inflating the given row layout and
 * caching its child views in a ViewHolder stored on the row's tag. Every getView call rebinds the
 * row fully: click listeners, header picture, student name, subject, a date and time range parsed
 * from the start and end strings, and a switch on the course state that sets the status text, its
 * color and which action buttons appear. Clicks act on the course found at the row's index when
 * the click happens. Feedback opens CourseAppealActivity with the course id. One button posts a
 * course removal and then asks the optional Callback to query again. Contact opens the phone
 * dialer for the parent's number after a confirm dialog.
 */
package com.galbebex.mobile.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ta.utdid2.android.utils.StringUtils;
import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.model.business.Course;
import com.galbebex.mobile.teacher.tools.BaseUtil;
import com.galbebex.mobile.teacher.tools.FunctionalFormat;
import com.galbebex.mobile.teacher.tools.XUtil;
import com.galbebex.mobile.teacher.tools.XUtil.PostCallbackIA;
import com.galbebex.mobile.teacher.view.activity.course.CourseAppealActivity;
import com.galbebex.mobile.teacher.widget.ConfirmDialog;
import com.galbebex.mobile.teacher.widget.ConfirmDialog.DialogCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListAdapter extends BaseAdapter {
    private XUtil xUtil;
    private int mResource;

    private Context mContext;
    private LayoutInflater mInflater;
    private BaseUtil baseUtil = new BaseUtil();

    /**
     * After a constructor runs, this field holds the caller's list itself, not a copy. getCount,
     * getItem and getView all read it, so edits the caller makes to that list show up here once
     * the adapter is told its data changed.
     */
    private List<Course> courseList = new ArrayList<Course>();
    private FragmentManager fragmentManager;
    
    public CourseListAdapter(Context mContext, List<Course> courseList, int resource, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.courseList = courseList;
        this.mResource = resource;
        this.xUtil = new XUtil();
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0, so ids cannot tell rows apart; code that needs a row's
        // course goes through getItem(position).
        return 0;
    }

    private static class ViewHolder {
        ImageView ivHeader;
        TextView tvTutorName;
        TextView tvSubject;
        TextView tvDate;
        TextView tvTime;
        TextView tvStatus;
        LinearLayout llButton;
        Button btModify1;
        Button btAppeal;
        Button btFeedback;
        Button btModify2;
        Button btConfirm;
    	Button btContact;
    }  
        
    /**
     * Reuses a recycled row when one is given, reading its ViewHolder from the tag; otherwise it
     * inflates mResource without a parent, looks up each child once and stores the holder on the
     * tag. Everything below runs on both paths, because a recycled row still shows the previous
     * course until it is overwritten.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            
            convertView = mInflater.inflate(mResource, null);
            viewHolder.ivHeader = (ImageView)convertView.findViewById(R.id.ivHeader);
            viewHolder.tvTutorName = (TextView)convertView.findViewById(R.id.tvTutorName);
            viewHolder.tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
            viewHolder.tvSubject = (TextView)convertView.findViewById(R.id.tvSubject);
            viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            viewHolder.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
            viewHolder.llButton = (LinearLayout)convertView.findViewById(R.id.llButton);
            viewHolder.btModify1 = (Button)convertView.findViewById(R.id.btModify1);
            viewHolder.btAppeal = (Button)convertView.findViewById(R.id.btAppeal);
            viewHolder.btFeedback = (Button)convertView.findViewById(R.id.btFeedback);
            viewHolder.btModify2 = (Button)convertView.findViewById(R.id.btModify2);
            viewHolder.btConfirm = (Button)convertView.findViewById(R.id.btConfirm);
            viewHolder.btContact = (Button)convertView.findViewById(R.id.btContact);
            convertView.setTag(viewHolder);
        }
        // Listeners capture this index and look the course up only when clicked, so they act on
        // whatever course is at that index in courseList at click time.
        final int indexPosition = position;
        viewHolder.btModify1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
        	
        });
        viewHolder.btAppeal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
        	
        });
        viewHolder.btFeedback.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CourseAppealActivity.class);
				// The appeal screen receives the course id under the extra key "courseId".
				intent.putExtra("courseId", courseList.get(indexPosition).getCourseId());
				mContext.startActivity(intent);
			}
        	
        });
        viewHolder.btModify2.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("courseId", courseList.get(indexPosition).getCourseId());
				// getClass() is called here on the anonymous OnClickListener, so "viewName"
				// carries that inner class's name rather than CourseListAdapter's.
				paramsMap.put("viewName", getClass().getName());
				// Only a failure is reported; a success reloads the list through the caller's
				// callback, when one was given.
				xUtil.sendRequestByPost(mContext, XUtil.setMethod("/course.action?action=remove"), paramsMap, new PostCallbackIA() {

					@Override
					public <T> void onSuccess(
							ResponseInfo<T> responseInfo) {
						if (callback != null)
							callback.query();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						baseUtil.makeText(mContext, msg);
					}
					
				});
			}
        	
        });
        viewHolder.btConfirm.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// This only shows a short message holding the row index; no request is sent from
				// this button.
				baseUtil.makeText(mContext, "确认修改"+indexPosition);
			}
        	
        });

        viewHolder.btContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "联系家长","是否联系该家长？","拨打", "返回");
				// The dialog is made non-cancelable so it closes through its two buttons;
				// doConfirm and doCancel each dismiss it themselves.
				confirmDialog.setCancelable(false);
				confirmDialog.setCallback(new DialogCallback() {
					@Override
					public void doConfirm() {
						confirmDialog.dismiss();
						// ACTION_DIAL with a tel: URI opens the dialer with the parent's number
						// filled in and does not place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + courseList.get(indexPosition).getParentMobile()));
						mContext.startActivity(intent);
					}
					@Override
					public void doCancel() {
						confirmDialog.dismiss();
					}
				}	);
				confirmDialog.show();

			}
		});
        
        // With an empty address the default head is shown, so a recycled row does not keep the
        // previous course's header picture.
        String headerPicture = courseList.get(position).getPictureAddress();
        if(!StringUtils.isEmpty(headerPicture)){
            xUtil.displayImage(mContext, viewHolder.ivHeader, headerPicture, 2, 0);
        } else {
            viewHolder.ivHeader.setImageResource(R.drawable.default_head4);
        }
        
        // getStudentName() must not be null, since equals is called on it; an empty name shows a
        // placeholder instead of a blank field.
        if(courseList.get(position).getStudentName().equals("")){
        	viewHolder.tvTutorName.setText("未填写 ");
        } else {
        	viewHolder.tvTutorName.setText(courseList.get(position).getStudentName());
        }

        viewHolder.tvSubject.setText(courseList.get(position).getCourseName());
        // Both times must parse with the pattern yyyy-MM-dd HH:mm. The date line comes from the
        // start time only, so a course that crosses midnight still shows a single date.
        Date begin = FunctionalFormat.stringToDate(courseList.get(position).getStartTime(), "yyyy-MM-dd HH:mm");
        Date end = FunctionalFormat.stringToDate(courseList.get(position).getEndTime(), "yyyy-MM-dd HH:mm");
        viewHolder.tvDate.setText(FunctionalFormat.currentDate("yyyy-MM-dd", begin));
        // Builds the time range from the hour and minute of both ends; for example, a start at
        // 09:00 and an end at 10:30 give "09:00-10:30".
        viewHolder.tvTime.setText(new StringBuilder(String.valueOf(FunctionalFormat.currentDate("HH:mm", begin))).append("-").append(FunctionalFormat.currentDate("HH:mm", end)).toString());
        // Each state sets the status text and color and decides the button bar. A state outside 0
        // to 8 changes none of them, leaving whatever a recycled row showed before. Where only
        // llButton is hidden, the single buttons keep their earlier visibility, which has no
        // effect while their container is gone.
        switch(courseList.get(position).getCourseState()) {
        case 0:
        	viewHolder.tvStatus.setText("开课前");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow2));
        	// Before the course starts, btModify1 is the only button shown in the bar.
        	viewHolder.btModify1.setVisibility(View.VISIBLE);
        	viewHolder.btAppeal.setVisibility(View.GONE);
        	viewHolder.btFeedback.setVisibility(View.GONE);
        	viewHolder.btModify2.setVisibility(View.GONE);
        	viewHolder.btConfirm.setVisibility(View.GONE);
        	viewHolder.llButton.setVisibility(View.VISIBLE);
        	break;
        case 1:
        	viewHolder.tvStatus.setText("上课中");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
        	viewHolder.llButton.setVisibility(View.GONE);
        	break;
        case 2:
        	viewHolder.tvStatus.setText("已下课");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightbluegreen));
        	viewHolder.btModify1.setVisibility(View.GONE);
        	viewHolder.btAppeal.setVisibility(View.GONE);
        	// A finished or paid course offers feedback only while getFeedback() is the empty
        	// string; any other value hides both the button and the bar. getFeedback() must not be
        	// null here.
        	if(courseList.get(indexPosition).getFeedback().equals("")) {
        		viewHolder.btFeedback.setVisibility(View.VISIBLE);
        		viewHolder.llButton.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder.btFeedback.setVisibility(View.GONE);
        		viewHolder.llButton.setVisibility(View.GONE);
        	}
        	viewHolder.btModify2.setVisibility(View.GONE);
        	viewHolder.btConfirm.setVisibility(View.GONE);
        	break;
        case 3:
        	viewHolder.tvStatus.setText("已付款");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
        	viewHolder.btModify1.setVisibility(View.GONE);
        	viewHolder.btAppeal.setVisibility(View.GONE);
        	if(courseList.get(indexPosition).getFeedback().equals("")) {
        		viewHolder.btFeedback.setVisibility(View.VISIBLE);
        		viewHolder.llButton.setVisibility(View.VISIBLE);
        	} else {
        		viewHolder.btFeedback.setVisibility(View.GONE);
        		viewHolder.llButton.setVisibility(View.GONE);
        	}
        	viewHolder.btModify2.setVisibility(View.GONE);
        	viewHolder.btConfirm.setVisibility(View.GONE);
        	break;
        case 4:
        	viewHolder.tvStatus.setText("申诉中");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        	viewHolder.llButton.setVisibility(View.GONE);
        	break;
        case 5:
        	viewHolder.tvStatus.setText("已取消");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
        	viewHolder.llButton.setVisibility(View.GONE);
        	break;
        case 6:
        	viewHolder.tvStatus.setText("老师更改时间");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.yellow2));
        	viewHolder.btModify1.setVisibility(View.GONE);
        	viewHolder.btAppeal.setVisibility(View.GONE);
        	viewHolder.btFeedback.setVisibility(View.GONE);
        	// In state 6 the bar shows btModify2, which posts the removal request, together with
        	// btConfirm.
        	viewHolder.btModify2.setVisibility(View.VISIBLE);
        	viewHolder.btConfirm.setVisibility(View.VISIBLE);
        	viewHolder.llButton.setVisibility(View.VISIBLE);
        	break;
        case 7:
        	viewHolder.tvStatus.setText("已退款");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
        	viewHolder.llButton.setVisibility(View.GONE);
        	break;
        case 8:
        	viewHolder.tvStatus.setText("申诉后付款");
        	viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.lightgray3));
        	viewHolder.llButton.setVisibility(View.GONE);
        	break;
        }
        
        return convertView;
    }

    /**
     * Only the five-argument constructor sets this field. With the four-argument one it stays
     * null, and a successful removal refreshes nothing.
     */
    private Callback callback;

    /**
     * Runs the four-argument constructor first, then stores the callback used after a successful
     * removal.
     */
    public CourseListAdapter(Context mContext, List<Course> courseList, int resource, FragmentManager fragmentManager, Callback callback) {
        this(mContext, courseList, resource, fragmentManager);
        this.callback = callback;
    }

    // 课程有变动时重新查询列表
    public interface Callback {
        /**
         * Called after a successful removal request; it takes no arguments, so the implementer
         * fetches the list again itself.
         */
        void query();
    }
}
