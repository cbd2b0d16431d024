/*
 * Shows a loading dialog that starts a RequestLoading view when created and later hides it through
 * a Handler message. onCreate must run before hide, because onCreate builds both the view and
 * mHandler. hide posts a success or failure code, while onStop posts HIDE and then drops the
 * handler. The handler keeps only a weak link to the dialog, so queued messages do not keep a
 * closed dialog in memory.
 */
package com.galbebex.mobile.teacher.view.activity;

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

    private Context context;
    private RequestLoading rlLoading;
    /**
     * Message codes read by LoadingHandler: success and failure both pass a result to
     * updateLoading, while HIDE only makes the view GONE.
     */
    private static int MSG_LOAD_SUCCESS = 1;
    private static int MSG_LOAD_FAILURE = 2;
    private static int HIDE = 0;
    /**
     * Set in onCreate and cleared in onStop, so it is null before the dialog is created and after
     * it stops.
     */
    private LoadingDialog.LoadingHandler mHandler;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        this.setContentView(view);

        rlLoading = (RequestLoading) findViewById(R.id.rl_loading);
        rlLoading.restart(true);

        // Created after rlLoading is assigned, so every message it handles finds the view already
        // set.
        mHandler = new LoadingDialog.LoadingHandler(this);
    }

    @Override
    public void onStop() {
        if(mHandler != null){
            mHandler.sendEmptyMessage(HIDE);
            mHandler = null;
        }
    }

    /**
     * Requires onCreate to have run, since mHandler is created there.
     */
    public void hide(boolean isSuccess){
        if(isSuccess){
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        }else{
            mHandler.sendEmptyMessage(MSG_LOAD_FAILURE);
        }
    }

    static class LoadingHandler extends Handler {
        private final WeakReference<LoadingDialog> mOuter;
        public LoadingHandler(LoadingDialog view) {
            mOuter = new WeakReference<>(view);
        }
        @Override
        public void handleMessage(Message message) {
            LoadingDialog outer = mOuter.get();
            // Once the dialog has been collected, the message is dropped without effect.
            if(outer != null){
                if(message.what == MSG_LOAD_SUCCESS){
                    outer.rlLoading.updateLoading(true);
                    outer.rlLoading.setVisibility(View.GONE);
                }else if(message.what == MSG_LOAD_FAILURE){
                    outer.rlLoading.updateLoading(false);
                    outer.rlLoading.setVisibility(View.GONE);
                }else if (message.what == HIDE) {
                    outer.rlLoading.setVisibility(View.GONE);
                }
            }
        }
    }
}
