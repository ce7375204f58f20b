package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.widget.SafeClickListener;

/**
 * A cloud-game account that was moved: the person picks the channel to log in with.
 */
public class DouyinCloudMigrateView extends SubView<DouyinCloudMigrateView.CloudMigrateData, DouyinCloudMigrateView.CloudMigrateListener> {
    public static class CloudMigrateData {
        final ApiException.ChannelMigrateInfo.LoginChannel[] channels;

        public CloudMigrateData(ApiException.ChannelMigrateInfo.LoginChannel[] channels) {
            this.channels = channels;
        }
    }

    public interface CloudMigrateListener extends SubViewListener {
        void onMigrateChannel(ApiException.ChannelMigrateInfo.LoginChannel channel);

        void openProtocol(String url);

        void onDouyinLoginClicked();
    }

    public DouyinCloudMigrateView(Activity activity, CloudMigrateData data, CloudMigrateListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud_migrate), data, listener);
    }

    @Override
    public void render() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__douyin_title)).setText(R.string.netease_mpay__douyin_migrate_title);
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.netease_mpay__douyin_channels);
        list.removeAllViews();
        for (final ApiException.ChannelMigrateInfo.LoginChannel channel : data.channels) {
            View row = DouyinMigrateView.channelRow(activity, list, channel);
            row.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onMigrateChannel(channel);
                }
            });
            list.addView(row);
        }
        rootView.findViewById(R.id.netease_mpay__douyin_other).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinLoginClicked();
            }
        });
    }
}
