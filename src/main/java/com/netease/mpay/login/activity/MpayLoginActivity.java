/*
 * Hosts login screens, wrapping most of them in a shared window frame layout, while a few
 * dialog-like screens and the progress-dialog layout are shown without it. onCreate sets the theme
 * and decides dialog mode from the intent's activity name before the base class is created, and
 * both setContentView overloads read that decision. Touch events go to the delegate before normal
 * dispatch, and several window and lifecycle callbacks also notify the delegate.
 */
package com.netease.mpay.login.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.IntentData;

public class MpayLoginActivity extends BaseMpayActivity {

    /**
     * Set only in onCreate. It is true for the exit dialog, native real-name and net test screens,
     * which then skip the window frame.
     */
    private boolean isDialogActivity;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        delegate.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        delegate.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onPause();
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, because Android needs a theme in place
        // before any views are created.
        setTheme(ResourceUtils.getStyleId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        ActivityLauncher.ActivityName activityName = IntentData.getActivityName(getIntent());
        // These activities use their own layout instead of the window frame
        this.isDialogActivity = ActivityLauncher.ActivityName.ExitDialogActivity == activityName
                || ActivityLauncher.ActivityName.SetRealnameNativeActivity == activityName
                || ActivityLauncher.ActivityName.NetTestActivity == activityName;
        // The flag is computed before this call, so any setContentView reached from here on
        // already sees it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onStop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Only this int overload also recognises the progress-dialog layout by its id; the View
        // overload decides on the flag alone.
        if (isDialogActivity || R.layout.netease_mpay__login_progress_dialog == layoutResId) {
            super.setContentView(layoutResId);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);

            setFullScreenLayout();
            fixTranslucentStatus();

            ViewGroup mContentView = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
            // Inflating with a non-null root attaches the requested layout's views to the content
            // container inside the frame.
            LayoutInflater.from(this).inflate(layoutResId, mContentView);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isDialogActivity) {
            super.setContentView(view, params);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();

            ViewGroup contentLayout = (ViewGroup) findViewById(R.id.netease_mpay__activity_content);
            // Index 0 places the given view before any children the container already holds.
            contentLayout.addView(view, 0, params);
        }
    }
}
