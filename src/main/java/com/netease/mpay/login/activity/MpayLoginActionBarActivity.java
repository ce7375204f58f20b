/*
 * Activity that lets the shared delegate build views first, and places any content view given to
 * it inside an action-bar frame layout.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.R;

public class MpayLoginActionBarActivity extends BaseMpayActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A non-null view from the delegate wins; only a null result falls back to the platform's
        // default view creation.
        View view = delegate.createView(name, context, attrs);
        if (view != null) {
            return view;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The frame layout replaces any earlier content. The caller's view then goes in at index 0
        // of its content container, ahead of any children the frame already holds there.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);

        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
        contentLayout.addView(view, 0, params);
    }
}
