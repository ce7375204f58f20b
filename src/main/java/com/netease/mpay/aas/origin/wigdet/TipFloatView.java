package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

/**
 * The tip over the game's screen when play time runs short: the server's message, whose tags
 * lead to realname verification or refill, and the minutes left, counted down each second. It
 * goes away when the countdown ends.
 */
public class TipFloatView {
    private final Activity activity;
    private LinearLayout view;
    private TextView leftView;
    private long countdown;
    private Listener listener;

    public interface Listener {
        void onRefillClick();

        void onRealNameClick();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                hide();
                return;
            }
            updateLeft();
            leftView.postDelayed(this, 1000);
        }
    };

    public TipFloatView(Activity activity) {
        this.activity = activity;
    }

    public void setCountdown(long seconds) {
        countdown = seconds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(String message, int x, int y) {
        hide();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || countdown <= 0) {
            return;
        }
        view = new LinearLayout(activity);
        view.setId(R.id.netease_mpay__aas_tip_float);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xCC000000);
        TextView messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        NtSdkTagParser.apply(NtSdkTagParser.parse(message), TagColors.getColors(activity),
                new NtSdkTagParser.TagSpanHandler(messageView, new NtSdkTagParser.OnSpanClickListener() {
                    @Override
                    public void onFFRulesClicked(String url) {
                    }

                    @Override
                    public void onRealnameClicked() {
                        if (listener != null) {
                            listener.onRealNameClick();
                        }
                    }

                    @Override
                    public void onUrsRealnameClicked(String url) {
                        if (listener != null) {
                            listener.onRefillClick();
                        }
                    }
                }));
        leftView = new TextView(activity);
        leftView.setTextColor(Color.WHITE);
        view.addView(messageView);
        view.addView(leftView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(x, y, x, 0);
        content.addView(view, lp);
        updateLeft();
        leftView.postDelayed(tick, 1000);
    }

    public void hide() {
        if (view != null) {
            leftView.removeCallbacks(tick);
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    private void updateLeft() {
        long minutes = countdown / 60;
        leftView.setText(countdown < 60
                ? ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, 1L)
                : ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, minutes));
    }
}
