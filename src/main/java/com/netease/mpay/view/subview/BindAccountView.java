package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

/**
 * List of login channels, one row each: for logging in with another channel, or for binding a
 * guest to one. The host draws each row's icon and name.
 */
public class BindAccountView extends SubView {
    public enum BindMode {
        LOGIN,
        BIND,
    }

    public static class BindData {
        final BindMode mode;
        final ArrayList channels;

        public BindData(BindMode mode, ArrayList channels) {
            this.mode = mode;
            this.channels = channels;
        }
    }

    public interface BindListener extends SubViewListener {
        void bindChannelView(View channelView, TextView channelTitle, AccountInfo2 channel);

        void onChannelClick(int channel);
    }

    public BindAccountView(Activity activity, BindData data, BindListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_channels), data, listener);
    }

    @Override
    public void render() {
        BindData bindData = (BindData) data;
        ((TextView) rootView.findViewById(R.id.netease_mpay__channel_list_title)).setText(
                bindData.mode == BindMode.BIND ? R.string.netease_mpay__bind_other_channel : R.string.netease_mpay__login_with_other_accounts);
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.netease_mpay__channel_list);
        list.removeAllViews();
        if (bindData.channels == null) {
            return;
        }
        for (Object entry : bindData.channels) {
            final AccountInfo2 channel = (AccountInfo2) entry;
            if (channel == null) {
                continue;
            }
            View item = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_channel_item, list, false);
            TextView name = (TextView) item.findViewById(R.id.netease_mpay__login_type_name);
            ((BindListener) listener).bindChannelView(item, name, channel);
            item.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((BindListener) listener).onChannelClick(channel.loginType);
                }
            });
            list.addView(item);
            AnalyticsTracker.getInstance().trackViewClick(item, AnalyticsTracker.codeToName(channel.loginType));
        }
    }
}
