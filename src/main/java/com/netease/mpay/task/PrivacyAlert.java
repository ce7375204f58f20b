/*
 * Shows a dialog that cannot be cancelled, asking the user to consent; the caller fills in the
 * message text through onMessageReady. It logs a page view under privacyKey. Either button
 * dismisses the dialog, logs the click under agreeKey or refuseKey, then calls onAgree or
 * onRefuse. setKeys must be called before show for its keys to reach the logs.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;

public class PrivacyAlert {

    private final Activity activity;
    private final PrivacyAlertListener listener;
    private boolean showTips;
    private boolean showTitle;

    /**
     * Analytics keys; the defaults apply unless setKeys replaces them.
     */
    private String privacyKey = "privacy_alert";
    private String agreeKey = "agree";
    private String refuseKey = "refuse";

    public PrivacyAlert(Activity activity, boolean showTitle, boolean showTips, PrivacyAlertListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.showTips = showTips;
        this.showTitle = showTitle;
    }

    /**
     * Shows both the title and the tips line.
     */
    public PrivacyAlert(Activity activity, PrivacyAlertListener listener) {
        this(activity, true, true, listener);
    }

    public static interface PrivacyAlertListener {
        void onMessageReady(TextView messageView);

        void onAgree();

        void onRefuse();
    }

    public PrivacyAlert setKeys(String privacyKey, String agreeKey, String refuseKey) {
        this.privacyKey = privacyKey;
        this.agreeKey = agreeKey;
        this.refuseKey = refuseKey;
        return this;
    }

    public void show() {
        final Dialog dialog = SdkFeatureChecker.createAlertDialog(activity, true);
        // With cancelling turned off, the back key and taps outside the dialog do nothing, so the
        // user can close it only through the two buttons, each of which calls the listener.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_login_privacy_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message_title);
        if (title != null) {
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        TextView messageView = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        // A highlight colour of 0 is transparent, so tapping link spans in the message leaves no
        // coloured box.
        messageView.setHighlightColor(0);
        // Called before the buttons are wired, so the caller can fill or style the message while
        // the dialog is being built.
        listener.onMessageReady(messageView);

        TextView tipsView = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message_tips);
        if (tipsView != null) {
            // INVISIBLE, unlike the title's GONE, keeps the tips area's space in the layout when
            // the tips are hidden.
            tipsView.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        }

        AnalyticsTracker.getInstance().logPageSwitch2(activity, privacyKey);
        Button alertPositive = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        alertPositive.setText(R.string.netease_mpay__agree_and_login);
        alertPositive.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // The isShowing check skips dismissing a dialog that is already closed. Analytics
                // is logged before the listener runs.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AnalyticsTracker.getInstance().trackButtonClick(activity, privacyKey, agreeKey);
                listener.onAgree();
            }
        }.build());
        Button alertNegative = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        alertNegative.setText(R.string.netease_mpay__refuse);
        alertNegative.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AnalyticsTracker.getInstance().trackButtonClick(activity, privacyKey, refuseKey);
                listener.onRefuse();
            }
        }.build());
    }
}
