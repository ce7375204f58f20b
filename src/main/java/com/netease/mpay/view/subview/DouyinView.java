package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The Douyin login page: log in with Douyin, or retry the Douyin login screen when a login is not
 * offered; a moved account gets a link to the migrate page.
 */
public class DouyinView extends SubView<DouyinView.DouyinData, DouyinView.DouyinListener> {
    public static class DouyinData {
        final boolean shouldLogin;
        final boolean shouldMigrate;

        public DouyinData(boolean shouldLogin, boolean shouldMigrate) {
            this.shouldLogin = shouldLogin;
            this.shouldMigrate = shouldMigrate;
        }
    }

    public interface DouyinListener extends SubViewListener {
        void onDouyinLogin();

        void onDouyinAuth();

        void onDouyinRetry();
    }

    public DouyinView(Activity activity, DouyinData data, DouyinListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin), data, listener);
    }

    @Override
    public void render() {
        View login = rootView.findViewById(R.id.netease_mpay__douyin_login);
        login.setVisibility(data.shouldLogin ? View.VISIBLE : View.GONE);
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinAuth();
            }
        });
        View retry = rootView.findViewById(R.id.netease_mpay__douyin_retry);
        retry.setVisibility(data.shouldLogin ? View.GONE : View.VISIBLE);
        retry.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinRetry();
            }
        });
        View migrate = rootView.findViewById(R.id.netease_mpay__douyin_other);
        migrate.setVisibility(data.shouldMigrate ? View.VISIBLE : View.GONE);
        migrate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinLogin();
            }
        });
    }
}
