/*
 * Shows an alert with a title, message, one confirm button and a close icon, sized to 80% of
 * screen width. The title, content and button text are copied into views only when onCreate runs
 * init, so the Builder, which writes them into a dialog created with nulls, must finish before
 * show. Clicks go through DialogListener to a DialogCallback; setAlertDialogListener adapts that
 * callback to AlertDialogListener, with otherButton deciding whether the confirm button reports an
 * other-button click or a dismissal.
 */
package com.galbebex.mobile.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbebex.mobile.teacher.R;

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
        // Text written to the fields after this point does not reach the views, since init copies
        // them only here.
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
        btnClose.setOnClickListener(new DialogListener());

        // 位置
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Only the width changes: 80% of the display width, truncated, so 1080 px gives 864 px.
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
            // With no callback set, both controls do nothing and the dialog stays open.
            if (AlertDialog.this.callback != null) {
                int id = v.getId();
                // Both controls share one listener class, so the view id picks which callback
                // runs.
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

    /**
     * 依次设置标题、内容和按钮后 show；有其他按钮时确定按钮显示它，否则显示取消按钮的文字
     */
    public static Builder<? extends AlertDialog> createBuilder(Context context, FragmentManager fragmentManager) {
        // The dialog starts with null title, content and button text, which the Builder setters
        // fill before show triggers onCreate.
        return new Builder<AlertDialog>(new AlertDialog(context, null, null, null));
    }

    /**
     * 其他按钮回调 onOtherButtonClick；取消按钮、关闭图标和返回键回调 onDismiss
     */
    public void setAlertDialogListener(final AlertDialogListener listener) {
        // Replaces any callback set earlier; each path dismisses first and then notifies the
        // listener.
        setCallback(new DialogCallback() {
            @Override
            public void doConfirm() {
                dismiss();
                // otherButton is true once setOtherButtonTitles has run, so the confirm button
                // reports index 0; otherwise it acts as cancel.
                if (otherButton) {
                    listener.onOtherButtonClick(AlertDialog.this, 0);
                } else {
                    listener.onDismiss(AlertDialog.this, true);
                }
            }

            @Override
            public void doCancel() {
                dismiss();
                listener.onDismiss(AlertDialog.this, true);
            }
        });
        // Back key or outside touch cancels without reaching DialogCallback, so this gives those
        // paths the same onDismiss report.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onDismiss(AlertDialog.this, true);
            }
        });
    }

    /**
     * Set only by Builder.setOtherButtonTitles; read on confirm clicks and by
     * setCancelButtonTitle.
     */
    private boolean otherButton;

    public interface AlertDialogListener {
        void onOtherButtonClick(AlertDialog dialog, int index);

        void onDismiss(AlertDialog dialog, boolean isCancel);
    }

    public static class Builder<T extends AlertDialog> {
        private final T dialog;
        /**
         * The same object typed as AlertDialog, since the outer class's private fields cannot be
         * reached through the type variable T.
         */
        private final AlertDialog target;

        public Builder(T dialog) {
            this.dialog = dialog;
            this.target = dialog;
        }

        public Builder<T> setDialogTitle(String title) {
            target.title = title;
            return this;
        }

        public Builder<T> setDialogContent(String content) {
            target.content = content;
            return this;
        }

        public Builder<T> setCancelButtonTitle(String title) {
            // Order matters: after setOtherButtonTitles this call is ignored, while an earlier
            // call is overwritten by it.
            if (!target.otherButton) {
                target.confirmButtonText = title;
            }
            return this;
        }

        public Builder<T> setOtherButtonTitles(String title) {
            target.confirmButtonText = title;
            target.otherButton = true;
            return this;
        }

        public Builder<T> setCancelableOnTouchOutside(boolean cancelable) {
            target.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        /**
         * Returns the shown dialog so callers can keep it for dismiss or further calls.
         */
        public T show() {
            dialog.show();
            return dialog;
        }
    }
}
