/*
 * Shows a modal loading animation: onCreate inflates the dialog layout, restarts the
 * RequestLoading view and creates a LoadingHandler. hide then posts a result message, and the
 * handler turns it into a final success or failure state before hiding the view. The handler keeps
 * only a weak reference to the dialog, so a message handled after the dialog is collected does
 * nothing.
 */
package com.galbebex.mobile.teacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galbebex.mobile.teacher.R;
import com.galbebex.mobile.teacher.base.RequestLoading;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog {

	private final int MSG_LOAD_SUCCESS = 0x1;
	private final int MSG_LOAD_FAILURE = 0x2;
	private Context context;
	private RequestLoading rlLoading;
	private LoadingHandler mHandler;

	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		setContentView(view);
		rlLoading = (RequestLoading) findViewById(R.id.rl_loading);
		rlLoading.restart(true);
		mHandler = new LoadingHandler(this);
	}

	@Override
	public void onStop() {
		if (mHandler != null) {
			mHandler = null;
		}
	}

	/**
	 * Call only between onCreate and onStop, while mHandler is set; true posts what 1 and false
	 * posts what 2, the values handleMessage tests.
	 */
	public void hide(boolean isSuccess) {
		if (isSuccess) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	class LoadingHandler extends Handler {
		private final WeakReference<LoadingDialog> mOuter;

		public LoadingHandler(LoadingDialog view) {
			mOuter = new WeakReference<LoadingDialog>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog outer = mOuter.get();
			if (outer != null) {
				if (msg.what == 1) {
					outer.rlLoading.updateLoading(true);
					outer.rlLoading.setVisibility(View.GONE);
				} else if (msg.what == 2) {
					outer.rlLoading.updateLoading(false);
					outer.rlLoading.setVisibility(View.GONE);
				}
			}
		}
	}
}
