/*
 * Adds an SMS send button with a countdown to the code input and delete behaviour from
 * CodeInputBase. startCountdown starts the timer and makes the button unclickable and greyed. When
 * the timer finishes, resetSendButton stops it, makes the button clickable again and shows the
 * "send again" text.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.CountdownTimer;

public class SmsCodeView extends CodeInputBase {
    private CountdownTimer countdownTimer;
    private TextView sendButton;

    public SmsCodeView(final Activity activity, View root, View.OnClickListener sendClickListener, View.OnClickListener deleteClickListener) {
        super((EditText) root.findViewById(R.id.netease_mpay__login_sms), root.findViewById(R.id.netease_mpay__delete), deleteClickListener);
        sendButton = (TextView) root.findViewById(R.id.netease_mpay__login_get_sms);
        sendButton.setClickable(true);
        if (sendClickListener != null) {
            this.sendButton.setOnClickListener(sendClickListener);
        }

        // When the countdown finishes, the button is reset using the activity passed to the
        // constructor.
        this.countdownTimer =
                new CountdownTimer(activity, this.sendButton, 60, 1, new CountdownTimer.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        resetSendButton(activity);
                    }
                });
    }

    public void startCountdown(Context context) {
        this.countdownTimer.start();
        // Makes the button unclickable so a second send cannot start while the countdown is
        // running.
        this.sendButton.setClickable(false);
        ResourceUtils.setTextColor(this.sendButton, R.color.netease_mpay__font_h14);
    }

    public void resetSendButton(Context context) {
        // Cancelling first lets an early reset stop a running countdown. This method is also what
        // onFinish calls.
        this.countdownTimer.cancel();
        this.sendButton.setClickable(true);
        ResourceUtils.setTextColor(this.sendButton, R.color.netease_mpay__selector_font_h5);
        this.sendButton.setText(ResourceUtils.getString(context, R.string.netease_mpay__send_again));
    }
}
