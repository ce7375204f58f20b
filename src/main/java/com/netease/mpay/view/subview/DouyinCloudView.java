package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The Douyin cloud-game login page; with no saved account it links to the migrate page.
 */
public class DouyinCloudView extends SubView<DouyinCloudView.CloudData, DouyinCloudView.CloudListener> {
    public static class CloudData {
        final boolean showMigrate;

        public CloudData(boolean showMigrate) {
            this.showMigrate = showMigrate;
        }
    }

    public interface CloudListener extends SubViewListener {
        void onDouyinCloudLogin();

        void onDouyinCloudAuth();
    }

    public DouyinCloudView(Activity activity, CloudData data, CloudListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud), data, listener);
    }

    @Override
    public void render() {
        rootView.findViewById(R.id.netease_mpay__douyin_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinCloudAuth();
            }
        });
        View migrate = rootView.findViewById(R.id.netease_mpay__douyin_other);
        migrate.setVisibility(data.showMigrate ? View.VISIBLE : View.GONE);
        migrate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinCloudLogin();
            }
        });
    }
}
