/*
 * Shows a non-cancelable message dialog with a close icon, a positive button and an optional
 * negative button, reporting each press through a ButtonCallback. setActionParams stores an action
 * URL and one tracking parameter per button. When that URL is non-empty, showWithButtons logs a
 * page switch through AnalyticsTracker and every press logs a button click with that button's
 * parameter. Only the close icon dismisses the dialog; the positive and negative presses leave it
 * open for the caller to close.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.SafeClickListener;

public class TwoButtonDialog extends BaseDialog2 {

    public interface ButtonCallback {
        void onPositive();
        void onNegative();
        void onClose();
    }

    /**
     * An empty or null actionUrl turns off all analytics calls; the three params are only sent
     * when it is set.
     */
    private String actionUrl;
    private String positiveParam;
    private String negativeParam;
    private String closeParam;

    public TwoButtonDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(R.style.NeteaseMpay_AlertDialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_close);
    }

    /**
     * setActionParams has to be called before this for the page switch to be logged, whereas the
     * click handlers read the fields at click time and pick up later changes too.
     */
    public void showWithButtons(String message, String positiveText, String negativeText, final ButtonCallback callback) {
        super.show();
        if (!TextUtils.isEmpty(actionUrl)) {
            AnalyticsTracker.getInstance().logPageSwitch2(getContext(), actionUrl);
        }
        TextView msgView = findViewById(R.id.netease_mpay__alert_message);
        msgView.setText(message);
        // The scrolling movement method lets a message longer than the text view's height be
        // scrolled inside it.
        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Close reports onClose before logging the click and then dismisses; it is the only
        // control here that closes the dialog.
        findViewById(R.id.netease_mpay__alert_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
                if (!TextUtils.isEmpty(actionUrl)) {
                    AnalyticsTracker.getInstance().trackButtonClick(getContext(), actionUrl, closeParam);
                }
                dismiss();
            }
        }.toListener());

        // The negative button is bound first so its divider is already hidden before the positive
        // button is set up, for example when negativeText is null.
        bindNegativeButton(negativeText, callback);
        bindPositiveButton(positiveText, callback);
    }

    private void bindPositiveButton(String text, final ButtonCallback callback) {
        TextView positive = findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(text);
        // Positive only reports and tracks; the dialog stays visible until the caller dismisses
        // it.
        positive.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onPositive();
                }
                if (!TextUtils.isEmpty(actionUrl)) {
                    AnalyticsTracker.getInstance().trackButtonClick(getContext(), actionUrl, positiveParam);
                }
            }
        }.toListener());
    }

    private void bindNegativeButton(String text, final ButtonCallback callback) {
        TextView negative = findViewById(R.id.netease_mpay__alert_negative);
        // Only null hides the negative button and its divider; an empty string still shows an
        // empty button with a working listener.
        if (text == null) {
            negative.setVisibility(View.GONE);
            findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        } else {
            negative.setText(text);
            negative.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (callback != null) {
                        callback.onNegative();
                    }
                    if (!TextUtils.isEmpty(actionUrl)) {
                        AnalyticsTracker.getInstance().trackButtonClick(getContext(), actionUrl, negativeParam);
                    }
                }
            }.toListener());
        }
    }

    /**
     * All four values are kept as given, and any of them may be null.
     */
    public void setActionParams(String actionUrl, String positiveParam, String negativeParam, String closeParam) {
        this.actionUrl = actionUrl;
        this.positiveParam = positiveParam;
        this.negativeParam = negativeParam;
        this.closeParam = closeParam;
    }

}
