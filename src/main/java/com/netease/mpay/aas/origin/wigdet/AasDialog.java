package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.aas.origin.DisplayUtils;

/**
 * The module's plain dialogs; none can be cancelled with back.
 */
public class AasDialog {
    public static AlertDialog showAlert(Activity activity, String title, String message, String button,
                                        DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * The message's tags become links that report to spanListener.
     */
    public static AlertDialog showSpanned(Activity activity, String title, String message,
                                          NtSdkTagParser.OnSpanClickListener spanListener,
                                          String ok, DialogInterface.OnClickListener okClick,
                                          String cancel, DialogInterface.OnClickListener cancelClick) {
        TextView view = new TextView(activity);
        int pad = DisplayUtils.dpToPx(activity, 20);
        view.setPadding(pad, pad / 2, pad, 0);
        NtSdkTagParser.apply(NtSdkTagParser.parse(message), TagColors.getColors(activity),
                new NtSdkTagParser.TagSpanHandler(view, spanListener));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setCancelable(false);
        if (ok != null) {
            builder.setPositiveButton(ok, okClick);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, cancelClick);
        }
        return builder.show();
    }

    public static AlertDialog.Builder createConfirm(Activity activity, String title, String message,
                                                    String ok, DialogInterface.OnClickListener okClick,
                                                    String cancel, DialogInterface.OnClickListener cancelClick) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, okClick)
                .setNegativeButton(cancel, cancelClick);
    }
}
