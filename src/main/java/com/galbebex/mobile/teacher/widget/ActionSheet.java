/*
 * Bottom sheet menu. Builder collects the title, option labels, optional icons, cancel label and
 * outside-touch flag into a Bundle. show() attaches that Bundle and the listener to a new
 * ActionSheet and displays it. onCreateDialog builds the panel from those arguments: an optional
 * title, one button per label and a cancel button last. An option button clears isCancel before
 * dismissing and then reports its index, so the listener's onDismiss receives false for a choice
 * and true for cancel, outside touch or Back.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * 底部弹出的选项菜单：标题、若干选项（可带图标）和取消按钮
 */
public class ActionSheet extends DialogFragment {

	/**
	 * Bundle keys shared by Builder, which writes them, and onCreateDialog, which reads them.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_OTHER_ICONS = "other_icons";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	/**
	 * The listener is a plain field rather than an argument, so it is not in the Bundle. An
	 * instance the system recreates has none, which is why each call checks for null.
	 */
	private ActionSheetListener mListener;
	// 点了选项后关闭的不算取消
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(context.getResources().getColor(R.color.page_bg));

		String title = args.getString(ARG_TITLE);
		// The title row is added only when a title was set.
		if (title != null) {
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setPadding(0, 24, 0, 24);
			panel.addView(tvTitle);
		}
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		int[] icons = args.getIntArray(ARG_OTHER_ICONS);
		// With no labels set, titles is null and only the cancel button appears.
		for (int i = 0; titles != null && i < titles.length; i++) {
			Button button = new Button(context);
			button.setText(titles[i]);
			// If there are fewer icons than labels, the extra buttons get no icon; the icon goes
			// on the left.
			if (icons != null && i < icons.length) {
				button.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
			}
			// A copy of i is needed for the anonymous listener; indexes are 0-based in the order
			// the labels were given.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must come before dismiss(), because onDismiss reads this flag.
					isCancel = false;
					dismiss();
					if (mListener != null) {
						mListener.onOtherButtonClick(ActionSheet.this, index);
					}
				}
			});
			panel.addView(button);
		}
		Button cancel = new Button(context);
		// Without setCancelButtonTitle this is null and the button shows no text.
		cancel.setText(args.getString(ARG_CANCEL_TITLE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves isCancel true, so it is reported like a tap outside.
				dismiss();
			}
		});
		panel.addView(cancel);

		Dialog dialog = new Dialog(context, R.style.ActionSheetStyleIOS7);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		// A Bundle returns false for an absent boolean, so outside taps do not close the sheet
		// unless the builder enabled it.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
		Window window = dialog.getWindow();
		// The window is pinned to the bottom at full width, with its height taken from the panel.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager mFragmentManager;
		private Bundle args = new Bundle();
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setTitle(String title) {
			args.putString(ARG_TITLE, title);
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

		public Builder setOtherButtonIcons(int... icons) {
			args.putIntArray(ARG_OTHER_ICONS, icons);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.mListener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.mListener = mListener;
			// Shown through the given FragmentManager under the fixed tag "actionSheet".
			actionSheet.show(mFragmentManager, "actionSheet");
			return actionSheet;
		}
	}

	public static interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
