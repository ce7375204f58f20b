package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.aas.origin.AasSession;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.DisplayUtils;

/**
 * The small "minutes left" label over the game's screen. Tapping it opens realname verification.
 * Its place comes from updateAasCountdownPosition: gravities 1..3 (start, centre, end) and offsets
 * in dp; top end when none is set.
 */
public class CountdownFloatView {
    private final Activity activity;
    private TextView view;
    private OnRealNameClickListener listener;

    public interface OnRealNameClickListener {
        void onRealNameClick();
    }

    public CountdownFloatView(Activity activity) {
        this.activity = activity;
    }

    public void setOnRealNameClickListener(OnRealNameClickListener listener) {
        this.listener = listener;
    }

    public void show(long leftTime) {
        if (view == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            view = new TextView(activity);
            view.setId(R.id.netease_mpay__aas_countdown_float);
            view.setBackgroundColor(0xCC000000);
            view.setTextColor(Color.WHITE);
            int pad = DisplayUtils.dpToPx(activity, 6);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRealNameClick();
                    }
                }
            });
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            updatePosition();
        }
        view.setVisibility(View.VISIBLE);
        updateLeftTime(leftTime);
    }

    public void updateLeftTime(long leftTime) {
        if (view == null) {
            return;
        }
        long minutes = leftTime / 60;
        view.setText(leftTime > 0 && leftTime < 60
                ? ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, 1L)
                : ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, minutes));
    }

    public void hide() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    public void updatePosition() {
        if (view == null) {
            return;
        }
        AasSession config = AntiAddiction.getInstance().getConfig();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (config.isStatusValid()) {
            int[] horizontal = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
            int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
            lp.gravity = horizontal[config.getLoginStatus() - 1] | vertical[config.getNetStatus() - 1];
            int x = DisplayUtils.dpToPx(activity, config.getRetryCount());
            int y = DisplayUtils.dpToPx(activity, config.getMaxRetry());
            lp.setMargins(x, y, x, y);
        } else {
            lp.gravity = Gravity.TOP | Gravity.END;
        }
        view.setLayoutParams(lp);
    }
}
