package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

/**
 * Dialog with a title, a content text, one confirm button and a close icon; clicks are forwarded
 * to an optional callback.
 */
public class AlertDialog extends Dialog {

    private Context context;
    private ImageView btnClose;
    private Button btnConfirm;
    private TextView tvTitle;
    private TextView tvContent;
    private String title;
    private String content;
    private String confirmButtonText;
    private DialogCallback callback;

    public AlertDialog(Context context, String title, String content, String confirmButtonText) {
        super(context, R.style.ConfirmDialog);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirmButtonText = confirmButtonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built in onCreate, so the text passed to the constructor shows only once the
        // dialog is created.
        this.init();
    }

    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.warn_dialog, null);
        this.setContentView(view);

        this.tvTitle = (TextView) view.findViewById(R.id.title);
        this.tvContent = (TextView) view.findViewById(R.id.content);
        this.btnConfirm = (Button) view.findViewById(R.id.confirm);
        this.btnClose = (ImageView) view.findViewById(R.id.close);

        this.tvTitle.setText(this.title);
        this.tvContent.setText(this.content);
        this.btnConfirm.setText(this.confirmButtonText);

        // 为按钮绑定事件监听器
        btnConfirm.setOnClickListener(new DialogListener());
        // One listener class serves both controls and tells them apart by view id.
        btnClose.setOnClickListener(new DialogListener());

        // 位置
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Width is 80% of the screen; for example 1080 px wide gives 864 px.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
        dialogWindow.setAttributes(lp);

        // 去除白色边框
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }


    private class DialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no callback set, neither button does anything; the dialog does not dismiss
            // itself.
            if (AlertDialog.this.callback != null) {
                int id = v.getId();
                switch (id) {
                    case R.id.confirm:
                        AlertDialog.this.callback.doConfirm();
                        break;
                    case R.id.close:
                        AlertDialog.this.callback.doCancel();
                        break;
                }
            }
        }
    }

    public interface DialogCallback {
        void doConfirm();

        void doCancel();
    }

}
