/*
 * Creates a centered loading dialog from a fixed layout and style. A static reference tracks the
 * instance being shown, so progress visibility can be toggled without holding the dialog. The show
 * listener records a dialog as current, and the dismiss listener clears it only when it is still
 * current. Hiding progress sets the window dim to 0 and makes the progress view INVISIBLE; showing
 * restores the dim captured at creation. The initial state follows AppConfig.isReportEnabled.
 */
package com.netease.mpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;

public class TextProgressDialog extends BaseDialog2 {

    /**
     * This is captured from the window when created and restored whenever progress is shown.
     */
    private float originalDimAmount = 0f;

    /**
     * A static field, so one dialog is tracked for the whole process until it is dismissed or
     * found not showing.
     */
    private static TextProgressDialog current = null;

    @SuppressWarnings("SameParameterValue")
    public TextProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static TextProgressDialog setCurrent(TextProgressDialog dialog) {
        current = dialog;
        return current;
    }

    private void updateWindow(boolean reportEnable) {
        Window w = getWindow();
        if(w == null) {
            return;
        }

        WindowManager.LayoutParams params = w.getAttributes();
        params.dimAmount = reportEnable ? originalDimAmount : 0;
        w.setAttributes(params);

        View loginProgress = findViewById(R.id.netease_mpay__login_progress);
        if(loginProgress != null) {
            loginProgress.setVisibility(reportEnable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void setProgressVisible(boolean visible) {
        Dialog dialog = current;
        if(dialog == null) {
            return;
        }

        // A tracked dialog that is no longer showing is dropped here, which clears a stale
        // reference lazily.
        if(dialog.isShowing()) {
            current.updateWindow(visible);
        } else {
            current = null;
        }
    }

    public static TextProgressDialog show(final Context context,
                                          final boolean cancelable) {
        //noinspection UnnecessaryLocalVariable
        TextProgressDialog dialog = create(context, cancelable, null);
        return dialog;
    }

    private static TextProgressDialog create(final Context context,
                                             final boolean cancelable,
                                             final DialogInterface.OnCancelListener cancelListener) {
        TextProgressDialog dlg = new TextProgressDialog(
                SdkFeatureChecker.unwrapContext(context),
                R.style.NeteaseMpay_Login_ProgressDialog);

        dlg.setContentView(R.layout.netease_mpay__login_progress_dialog);

        if(ViewUtils.needsWindowAdjust(context)) {
            ViewUtils.adjustWindow(dlg.getWindow());
        }

        Window w = dlg.getWindow();
        if(w != null) {
            // Gravity is set on the same attributes object that updateWindow later passes to
            // setAttributes, and that call applies it.
            w.getAttributes().gravity = Gravity.CENTER;
            dlg.originalDimAmount = w.getAttributes().dimAmount;
        }
        dlg.updateWindow(AppConfig.isReportEnabled);

        dlg.setCancelable(cancelable);
        // A cancel listener is attached only when the dialog is cancelable.
        if(cancelListener != null && cancelable) {
            dlg.setOnCancelListener(cancelListener);
        }
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) { Logger2.log("TextProgressDialog: onShow");
                setCurrent((TextProgressDialog)dialog);
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger2.log("TextProgressDialog: onDismiss");
                // This identity check stops a dismissed older dialog from clearing a newer current
                // one.
                if(current == dialog) {
                    setCurrent(null);
                }
            }
        });

        return dlg;
    }

}
