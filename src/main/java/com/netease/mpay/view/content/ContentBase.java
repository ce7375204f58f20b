package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.LoginGuide;

/**
 * One page of a login or pay screen: builds its layout as the activity's content when created;
 * show() fills it from data and reports to listener.
 */
public abstract class ContentBase {
    protected final Activity activity;
    protected Object data;
    protected ContentCallback listener;
    protected final View rootView;
    protected final LoginGuide.LayoutHost guide;

    public ContentBase(Activity activity, Object data, ContentCallback listener, int layoutId) {
        this(activity, data, listener, layoutId, null);
    }

    public ContentBase(Activity activity, Object data, ContentCallback listener, int layoutId, LoginGuide.LayoutHost guide) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.guide = guide;
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        activity.setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public abstract void show();

    /**
     * The title's back and close buttons report to the listener.
     */
    protected void bindTitle() {
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onBack();
            }
        });
        rootView.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onClose();
            }
        });
    }

    public void dismiss() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * An ignored page is left out of the activity's page tracking (its subpages name themselves).
     */
    public void setIgnored(boolean ignored) {
        if (activity instanceof BaseMpayActivity) {
            ((BaseMpayActivity) activity).setIgnored(ignored);
        }
    }
}
