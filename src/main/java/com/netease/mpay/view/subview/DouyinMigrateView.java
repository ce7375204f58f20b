package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.widget.SafeClickListener;

/**
 * A Douyin account that was moved: shows the channels it moves to and logs in with Douyin there.
 */
public class DouyinMigrateView extends SubView<DouyinMigrateView.MigrateData, DouyinMigrateView.MigrateListener> {
    public static class MigrateData {
        final ApiException.ChannelMigrateInfo.LoginChannel[] channels;

        public MigrateData(ApiException.ChannelMigrateInfo.LoginChannel[] channels) {
            this.channels = channels;
        }
    }

    public interface MigrateListener extends SubViewListener {
        void openProtocol(String url);

        void onDouyinLoginClicked();

        void onDouyinMigrate();
    }

    public DouyinMigrateView(Activity activity, MigrateData data, MigrateListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_migrate), data, listener);
    }

    @Override
    public void render() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__douyin_title)).setText(R.string.netease_mpay__douyin_migrate_title);
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.netease_mpay__douyin_channels);
        list.removeAllViews();
        for (ApiException.ChannelMigrateInfo.LoginChannel channel : data.channels) {
            list.addView(channelRow(activity, list, channel));
        }
        rootView.findViewById(R.id.netease_mpay__douyin_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinMigrate();
            }
        });
        rootView.findViewById(R.id.netease_mpay__douyin_other).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinLoginClicked();
            }
        });
    }

    /**
     * One row of a migrate channel: its icon and nickname.
     */
    static View channelRow(Activity activity, ViewGroup parent, ApiException.ChannelMigrateInfo.LoginChannel channel) {
        View row = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_channel_item, parent, false);
        ((ImageView) row.findViewById(R.id.netease_mpay__login_type_icon)).setImageResource(channel.getIconResId());
        ((TextView) row.findViewById(R.id.netease_mpay__login_type_name)).setText(channel.nickname);
        return row;
    }
}
