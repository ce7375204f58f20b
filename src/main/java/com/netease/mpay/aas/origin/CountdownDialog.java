/*
 * Shows a modal anti-addiction notice with a live "time left" line that is refreshed by a
 * java.util.Timer. build inflates the layout and renders tagged message text. It also schedules a
 * CountdownTask, which subtracts real elapsed seconds through the static accessors and posts
 * UiUpdateRunnable to redraw the text through formatLeftTime. The timer field is shared with those
 * helpers and may be cancelled from three places: the confirm button, the finish-check task, and
 * formatLeftTime once time reaches zero. The callback reports whether the realname link in the
 * optional header was tapped before the dialog closed.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagColors;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownDialog {
    private String message;
    /**
     * Seconds left; lowered in place by reduceRemaining on each countdown tick and may go
     * negative.
     */
    private long remainingSeconds;
    private ResultCallback2 callback;
    private boolean showRealnameHeader;
    private String realnameHeader;
    private View.OnClickListener realnameClickListener;

    /**
     * Set when the header's realname link is tapped; its final value is passed to the callback
     * when the button closes the dialog.
     */
    private boolean realnameClicked = false;
    private Activity activity;
    /**
     * Cleared to null whenever it is cancelled, so the null checks stop a second cancel.
     */
    private Timer timer;

    public CountdownDialog(Activity context, String message, long remainingSeconds, ResultCallback2 c, boolean realnameHeader, String text, View.OnClickListener onClickListener) {
        this.activity = context;
        this.message = message;
        this.remainingSeconds = remainingSeconds;
        this.callback = c;
        this.showRealnameHeader = realnameHeader;
        this.realnameHeader = text;
        this.realnameClickListener = onClickListener;
    }

    /**
     * Static accessors let CountdownTask and UiUpdateRunnable, which live in separate classes,
     * reach this dialog's private state.
     */
    public static Activity getActivity(CountdownDialog dialog) {
        return dialog.activity;
    }

    public static long reduceRemaining(CountdownDialog dialog, long seconds) {
        return dialog.remainingSeconds -= seconds;
    }

    public static String getCountdownText(CountdownDialog dialog) {
        return dialog.formatLeftTime();
    }

    /**
     * Returns whole minutes, rounded down. For 125 s the text shows 2, for 45 s it uses the short
     * form with 1, and at 0 or below it shows 0. Reaching zero also cancels the timer, so later
     * ticks stop.
     */
    private String formatLeftTime() {
        long seconds = remainingSeconds;
        long minutes = seconds / 60;
        if (seconds <= 0) {
            // countdown is over, stop refreshing
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            minutes = 0;
        } else if (seconds < 60) {
            return ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, Long.valueOf(1L));
        }
        return ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, Long.valueOf(minutes));
    }

    public Dialog build() {
        // Returns null for a finishing activity; show checks for null, and other callers must do
        // the same.
        if (ViewUtils.isFinishing(activity)) {
            return null;
        }

        BaseDialog2 alertDialog = new BaseDialog2(activity, R.style.NeteaseMpay_AntiAddiction_Window_Large);
        final Dialog finalDialog = alertDialog;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setContentView(R.layout.netease_mpay__aas_origin_unadult_aas_tip_dialog);
        // Not cancelable, so the button is the only way to close the dialog and fire the callback.
        alertDialog.setCancelable(false);

        // 显示身份证无效
        if (showRealnameHeader) {
            TextView head = (TextView) alertDialog.findViewById(R.id.netease_mpay__invalid_realname_rule_header);
            head.setVisibility(View.VISIBLE);
            String headerTags = realnameHeader;
            // Falls back to the built-in verify-failure header when no header text was supplied.
            if (TextUtils.isEmpty(headerTags)) {
                headerTags = ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_realname_info_verify_fail_header);
            }
            final TextView finalHead = head;
            NtSdkTagParser.apply(
                    NtSdkTagParser.parse(headerTags),
                    TagColors.getColors(activity),
                    new NtSdkTagParser.TagSpanHandler(head, new NtSdkTagParser.OnSpanClickListener() {
                        @Override
                        public void onRealnameClicked() {

                        }

                        @Override
                        public void onUrsRealnameClicked(String url) {
                            // Only the URS realname link acts; the dialog stays open and the flag
                            // is kept for the callback.
                            if (realnameClickListener != null) {
                                realnameClicked = true;
                                realnameClickListener.onClick(finalHead);
                            }
                        }

                        @Override
                        public void onFFRulesClicked(String url) {
                        }
                    }));
        }

        TextView title = (TextView) alertDialog.findViewById(R.id.netease_mpay__alert_message);
        NtSdkTagParser.applyToView(NtSdkTagParser.parse(message), TagColors.getColors(activity), title);

        TextView leftTimeView = (TextView) alertDialog.findViewById(R.id.netease_mpay__left_time);
        leftTimeView.setText(formatLeftTime());

        // The first tick waits (1 + remaining % 60) seconds so it lands just past a minute
        // boundary. For 125 s that is 1 + 5 = 6 s, leaving about 119 s, which shows 1 minute.
        // After that, ticks run every 10 s.
        final Timer timer = new Timer();
        this.timer = timer;
        timer.schedule(new CountdownTask(this, leftTimeView), (1 + remainingSeconds % 60) * 1000, 10000);
        // CountdownTask only skips its work for a finishing activity; this task cancels the shared
        // Timer in that case so its thread stops.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ViewUtils.isFinishing(activity)) {
                    timer.cancel();
                }
            }
        }, 10000, 10000);
        Button knowButton = (Button) alertDialog.findViewById(R.id.netease_mpay__i_know);
        knowButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Dismisses first, then stops the countdown, then reports the link flag, so the
                // callback sees a closed dialog.
                finalDialog.dismiss();
                if (CountdownDialog.this.timer != null) {
                    CountdownDialog.this.timer.cancel();
                    CountdownDialog.this.timer = null;
                }
                if (callback != null) {
                    callback.onResult(realnameClicked);
                }
            }
        });
        return alertDialog;
    }

    /**
     * show the dialog after check someco<br>
     * nditions<br>
     *
     * @param context
     * @param message
     * @param remainingTime
     * @param c             回调 <b>目前只处理身份证无效确认按钮被点击，其它都当做普通确认</b>
     * @param showRealname  是否需要显示身份证无效的rule文字
     * @param realnameRule  显示身份证无效的rule内容
     * @param clickListener 回调 <b>目前只处理身份证无效点击</b>
     */
    public static void show(Activity context, String message, long remainingTime, ResultCallback2 c, boolean showRealname, String realnameRule, View.OnClickListener clickListener) {

        // Shows the dialog and plays its sound only when build did not refuse because the activity
        // is finishing.
        final Dialog dialog = new CountdownDialog(context, message, remainingTime, c, showRealname, realnameRule, clickListener).build();
        if (null != dialog) {
            dialog.show();
            SoundBox.getInstance().playSound(2);
        }
    }

    public interface ResultCallback2 {
        void onResult(boolean bRealName);
    }

}
