/*
 * The texts passed to the constructor are stored and applied only when the dialog creates its
 * layout. Each button just forwards to the callback and does not close the dialog, so the callback
 * must dismiss it if it should close.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * Dialog with a title, a content text, a confirm and a cancel button; clicks go to the callback.
 */
public class ConfirmDialog extends Dialog {

    private String title;
    private String content;
    private String confirmButtonText;
    private String cancelButtonText;
    /**
     * Read at click time, so setCallback takes effect even after the dialog is shown; while null,
     * both buttons do nothing.
     */
    private DialogCallback callback;

    public ConfirmDialog(Context context, String title, String content, String confirmButtonText,
            String cancelButtonText) {
        // The texts are kept in fields because the views do not exist until onCreate.
        super(context, R.style.ConfirmDialog);
        this.title = title;
        this.content = content;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        Button btnConfirm = (Button) findViewById(R.id.confirm);
        Button btnCancel = (Button) findViewById(R.id.cancel);
        // There are no setters for the texts, so whatever was given to the constructor is what the
        // buttons show.
        btnConfirm.setText(confirmButtonText);
        btnCancel.setText(cancelButtonText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The confirm button only reports the tap; it does not close the dialog.
                    callback.doConfirm();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Cancel also does not dismiss the dialog by itself.
                    callback.doCancel();
                }
            }
        });
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public interface DialogCallback {
        void doConfirm();

        void doCancel();
    }
}
