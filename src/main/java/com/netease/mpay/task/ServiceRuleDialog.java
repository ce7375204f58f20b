/*
 * Shows a dialog that cannot be cancelled, asking the user to accept the service rules. The
 * message is built from three string resources, and the middle one becomes a clickable link that
 * calls onServiceRuleClick. The agree and refuse buttons dismiss the dialog, log the click under
 * phone_privacy and call onAgree or onRefuse. Unlike PrivacyAlert, the analytics keys are fixed
 * and the caller does not supply the message.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.SpanTextUtils;
import com.netease.mpay.widget.ViewUtils;

public class ServiceRuleDialog {

    public interface ServiceRuleListener {

        void onRefuse();

        void onServiceRuleClick();

        void onAgree();
    }

    private final Activity activity;
    private final ServiceRuleListener listener;

    /**
     * Fixed analytics keys; no setter exists to change them.
     */
    private final String phonePrivacyKey = "phone_privacy";
    private final String agreeKey = "agree";
    private final String refuseKey = "refuse";

    public ServiceRuleDialog(Activity activity, ServiceRuleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = SdkFeatureChecker.createAlertDialog(activity, true);

        // With cancelling turned off, the user closes the dialog only through its buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_service_rule_dialog);
        AnalyticsTracker.getInstance().logPageSwitch2(activity, phonePrivacyKey);

        TextView messageView = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        messageView.setHighlightColor(0);
        StringBuilder message = new StringBuilder(ResourceUtils.getString(activity
                , R.string.netease_mpay__mobile_register_privacy_agreed));
        // The offsets are taken before and after the rule text is appended, so the link covers
        // exactly that text. With a 10-character prefix and 6-character rule text, the span is
        // [10, 16), and the trailing period stays plain.
        int ruleStart = message.length();
        message.append(ResourceUtils.getString(activity, R.string.netease_mpay__service_rule_text));
        int ruleEnd = message.length();
        message.append(ResourceUtils.getString(activity, R.string.netease_mpay__period));
        // The link colour comes from the font_h5 colour resource. The link's click listener does
        // not close the dialog.
        SpanTextUtils.setSpannableText(messageView, message.toString(),
                new SpanTextUtils.LinkSpec(ruleStart, ruleEnd, ViewUtils.getColor(activity,
                        R.color.netease_mpay__font_h5, true), new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        listener.onServiceRuleClick();
                    }
                }));

        Button alertPositive = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        alertPositive.setText(R.string.netease_mpay__agree);
        alertPositive.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed first, then the click is logged and the listener
                // notified, in the same order as PrivacyAlert.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AnalyticsTracker.getInstance().trackButtonClick(activity, phonePrivacyKey, agreeKey);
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
                AnalyticsTracker.getInstance().trackButtonClick(activity, phonePrivacyKey, refuseKey);
                listener.onRefuse();
            }
        }.build());
    }
}
