/*
 * A dialog fragment for choosing a start and end time with two 24-hour pickers, plus a cancel
 * button and any number of extra buttons. Builder stores the title, the initial times and the
 * button settings in an arguments Bundle. onCreateDialog reads that Bundle, presets the pickers
 * and builds equal-width buttons through the button helper. An extra button reports its index and
 * the picked times as {start, end} in HH:mm, and every close reports whether it was a cancel.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galbebex.mobile.teacher.R;

/**
 * 选择教学时间段的对话框：标题为时段（上午、下午、晚上），选开始和结束时间（HH:mm），
 * 点其他按钮时回调按钮序号和 {开始, 结束}
 */
public class TeachingTimeDialog extends DialogFragment {

	/**
	 * Bundle keys written by Builder and read in onCreateDialog; each pair must match.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_START = "start";
	private static final String ARG_END = "end";
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	private DialogListener mListener;
	// 点了其他按钮后关闭的不算取消
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	public void setDialogListener(DialogListener listener) {
		this.mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_teaching_time, null);
		((TextView) view.findViewById(R.id.tvTitle)).setText(args.getString(ARG_TITLE));
		// A null or empty start leaves the picker at its own default time.
		final TimePicker tpStart = picker(view, R.id.tpStart, args.getString(ARG_START));
		final TimePicker tpEnd = picker(view, R.id.tpEnd, args.getString(ARG_END));

		LinearLayout llButtons = (LinearLayout) view.findViewById(R.id.llButtons);
		// The cancel button is added before the extra buttons, so it is always the first child of
		// llButtons.
		Button cancel = button(llButtons, args.getString(ARG_CANCEL_TITLE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		for (int i = 0; titles != null && i < titles.length; i++) {
			final int index = i;
			button(llButtons, titles[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before dismiss so that onDismiss reports false for this close.
					isCancel = false;
					dismiss();
					if (mListener != null) {
						// The times are read when the button is clicked, so they reflect the
						// pickers at that moment.
						mListener.onOtherButtonClick(TeachingTimeDialog.this, index,
								new String[] { time(tpStart), time(tpEnd) });
					}
				}
			});
		}

		Dialog dialog = new Dialog(getActivity());
		// This must come before setContentView; with the window title removed, the layout's own
		// tvTitle is the only title.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Defaults to false when the builder never set it, so an outside touch then does not close
		// the dialog.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
		return dialog;
	}

	// 给定了 "HH:mm" 时从该时间开始选
	private static TimePicker picker(View view, int id, String time) {
		TimePicker picker = (TimePicker) view.findViewById(id);
		picker.setIs24HourView(true);
		// A given time must be two colon-separated integers: 08:30 sets hour 8 and minute 30,
		// while other text can throw while parsing.
		if (!TextUtils.isEmpty(time)) {
			String[] parts = time.split(":");
			picker.setCurrentHour(Integer.parseInt(parts[0]));
			picker.setCurrentMinute(Integer.parseInt(parts[1]));
		}
		return picker;
	}

	private static String time(TimePicker picker) {
		// Zero-padded, so hour 8 and minute 5 give 08:05, the same form that picker accepts.
		return String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	private static Button button(LinearLayout parent, String title) {
		Button button = new Button(parent.getContext());
		button.setText(title);
		// Zero width with weight 1 makes all buttons share the row equally when llButtons is
		// horizontal.
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			// Called for every close, including the cancel button and the back key, with isCancel
			// false only after an extra button.
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager mFragmentManager;
		private Bundle args = new Bundle();

		Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setDialogTitle(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}

		public Builder setStart(String start) {
			args.putString(ARG_START, start);
			return this;
		}

		public Builder setEnd(String end) {
			args.putString(ARG_END, end);
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			args.putString(ARG_CANCEL_TITLE, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			args.putStringArray(ARG_OTHER_TITLES, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
			return this;
		}

		/**
		 * Each call builds and shows a new fragment from the same Bundle under the tag
		 * teachingTimeDialog.
		 */
		public TeachingTimeDialog show() {
			TeachingTimeDialog dialog = new TeachingTimeDialog();
			dialog.setArguments(args);
			dialog.show(mFragmentManager, "teachingTimeDialog");
			return dialog;
		}
	}

	public static interface DialogListener {
		void onDismiss(TeachingTimeDialog dialog, boolean isCancel);

		void onOtherButtonClick(TeachingTimeDialog dialog, int index, String[] time);
	}
}
