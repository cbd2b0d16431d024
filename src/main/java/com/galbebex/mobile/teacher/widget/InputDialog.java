/*
 * A dialog fragment with a title, a text field, a cancel button and any number of extra buttons,
 * all set up through Builder. Builder stores each setting in an arguments Bundle, attaches the
 * Bundle to a new fragment and shows it; onCreateDialog reads the Bundle back to build the views.
 * An extra button reports the typed text and its own index, and every close reports whether it was
 * a cancel.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * 带输入框的对话框（如输入密码）：标题、输入框、取消和确定等按钮
 */
public class InputDialog extends DialogFragment {

	/**
	 * Bundle keys written by Builder and read in onCreateDialog; each pair must match.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

	private InputDialogListener mListener;
	// 点了确定等按钮后关闭的不算取消
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	public void setInputDialogListener(InputDialogListener listener) {
		this.mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Dialog dialog = new Dialog(getActivity(), R.style.ConfirmDialog);
		dialog.setContentView(R.layout.dialog_input);
		((TextView) dialog.findViewById(R.id.tvDialogTitle)).setText(args.getString(ARG_TITLE));
		final EditText etInput = (EditText) dialog.findViewById(R.id.etDialogInput);
		ViewGroup llButtons = (ViewGroup) dialog.findViewById(R.id.llDialogButtons);
		Button cancel = (Button) dialog.findViewById(R.id.btnDialogCancel);
		// If no cancel title was set, getString returns null and the button shows no text.
		cancel.setText(args.getString(ARG_CANCEL_TITLE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		String[] titles = args.getStringArray(ARG_OTHER_TITLES);
		// titles is null when setOtherButtonTitles was never called, and the loop condition then
		// adds no extra buttons.
		for (int i = 0; titles != null && i < titles.length; i++) {
			Button button = new Button(getActivity());
			button.setText(titles[i]);
			// index is the button's place in the titles array, so titles (OK, Retry) give Retry
			// index 1.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before dismiss so that onDismiss reports this close as not
					// cancelled.
					isCancel = false;
					dismiss();
					if (mListener != null) {
						// The text is passed exactly as typed, without trimming.
						mListener.onOtherButtonClick(etInput.getText().toString(), index);
					}
				}
			});
			llButtons.addView(button);
		}
		// getBoolean defaults to false, so unless the builder set this flag, a touch outside does
		// not close the dialog.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every close, whether from the cancel button, an extra button, the back key or
		// an outside touch, and isCancel is true for all but the extra buttons.
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager mFragmentManager;
		private Bundle args = new Bundle();

		public Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setDialogTitle(String title) {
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

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelable);
			return this;
		}

		/**
		 * Each call builds and shows a new fragment from the same Bundle under the tag
		 * inputDialog.
		 */
		public InputDialog show() {
			InputDialog inputDialog = new InputDialog();
			inputDialog.setArguments(args);
			inputDialog.show(mFragmentManager, "inputDialog");
			return inputDialog;
		}
	}

	public static interface InputDialogListener {
		void onOtherButtonClick(String content, int index);

		void onDismiss(InputDialog inputDialog, boolean isCancel);
	}
}
