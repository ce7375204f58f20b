package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The Douyin mini-game login page; with no saved account it links to the migrate page.
 */
public class DouyinMiniView extends SubView<DouyinMiniView.MiniData, DouyinMiniView.MiniListener> {
    public static class MiniData {
        final boolean showMigrate;

        public MiniData(boolean showMigrate) {
            this.showMigrate = showMigrate;
        }
    }

    public interface MiniListener extends SubViewListener {
        void onDouyinMiniLogin();

        void onDouyinMiniAuth();
    }

    public DouyinMiniView(Activity activity, MiniData data, MiniListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_mini), data, listener);
    }

    @Override
    public void render() {
        rootView.findViewById(R.id.netease_mpay__douyin_login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinMiniAuth();
            }
        });
        View migrate = rootView.findViewById(R.id.netease_mpay__douyin_other);
        migrate.setVisibility(data.showMigrate ? View.VISIBLE : View.GONE);
        migrate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onDouyinMiniLogin();
            }
        });
    }
}
