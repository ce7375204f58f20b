/*
 * Shows a modal dialog about invalid realname verification, with tagged message text. The URS
 * realname link in the message calls confirmListener but leaves the dialog open. The button closes
 * the dialog and calls cancelListener. The static show builds the dialog, shows it if possible,
 * and plays a sound.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagColors;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.sound.SoundBox;

public class RealnameDialog {
    private String message;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private Activity activity;

    public RealnameDialog(Activity parent, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        this.activity = parent;
        this.message = message;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * 构造用于显示的弹窗
     *
     * @return 请根据情况选择是否需要管理返回dialog的显示和隐藏
     */
    public Dialog build() {

        // Returns null when the activity is finishing, so callers must check for null, as show
        // does.
        if (ViewUtils.isFinishing(activity)) {
            return null;
        }
        BaseDialog2 alertDialog = new BaseDialog2(activity, R.style.NeteaseMpay_AntiAddiction_Window);
        final Dialog finalDialog = alertDialog;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        // The back key cannot close it; only the button dismisses it.
        alertDialog.setCancelable(false);
        TextView title = (TextView) alertDialog.findViewById(R.id.netease_mpay__alert_message);
        final TextView finalTitle = title;
        // Parses tags in the message into styled, clickable spans; only the URS realname span has
        // an action.
        NtSdkTagParser.apply(NtSdkTagParser.parse(this.message), TagColors.getColors(activity), new NtSdkTagParser.TagSpanHandler(title, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {

            }

            @Override
            public void onUrsRealnameClicked(String url) {
                if (confirmListener != null) {
                    // Passes the message view as the click source; the dialog is not dismissed
                    // here.
                    confirmListener.onClick(finalTitle);
                }
            }

            @Override
            public void onFFRulesClicked(String url) {
            }
        }));
        Button knowButton = (Button) alertDialog.findViewById(R.id.netease_mpay__i_know);
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Dismisses before the listener runs, so the listener sees a closed dialog.
                finalDialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }
        });
        return alertDialog;
    }

    public static void show(Activity activity, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {

        final Dialog dialog = new RealnameDialog(activity, message, confirmListener, cancelListener).build();
        if (null != dialog) {
            dialog.show();
            SoundBox.getInstance().playSound(2);
        }
    }

}
