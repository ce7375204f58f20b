/*
 * Abstract base for Activity-hosted dialogs: subclasses supply the content view and window size,
 * and this class builds and shows the Dialog. show creates the Dialog lazily with a style looked
 * up by name and makes it non-cancelable. It also installs the content view once and then sizes
 * the window. Any dismissal of the Dialog runs the onDialogDismiss hook. destroy hides the dialog
 * and drops the Dialog and view, so a later show would build both again. The constructor stores
 * the screen size in landscape order, and isFastDoubleClick gives subclasses a 500 ms click
 * throttle.
 */
package com.netease.unisdk.ngvideo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.log.NgLog;

public abstract class BaseDialog {

    protected Activity mActivity;
    protected View mContentView;
    /**
     * Set by destroy and never cleared, even if show is called again afterwards.
     */
    private boolean mDestroyFlag;// is destroyed?
    protected Dialog mDialog;
    private long mLastClickTime;
    protected Mediator mMediator;

    protected int mScreenWidth; // 屏幕宽度
    protected int mScreenHeight; // 屏幕高度

    public BaseDialog(Activity activity, Mediator mediator) {
        mActivity = activity;
        mMediator = mediator;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Normalises to landscape so the width is always the larger side: a 1080x1920 portrait
        // display gives mScreenWidth 1920 and mScreenHeight 1080.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            mScreenWidth = displayMetrics.widthPixels;
            mScreenHeight = displayMetrics.heightPixels;
        } else {
            mScreenWidth = displayMetrics.heightPixels;
            mScreenHeight = displayMetrics.widthPixels;
        }
        NgLog.i("BaseDialog", "[%d,%d]", mScreenWidth, mScreenHeight);
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity,
                    ResIdReader.getStyleId(mActivity, "uni_video_dialog"));
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss();
                }
            });
            // Back presses and outside touches do not close it, so it goes away only through
            // dismiss or destroy.
            mDialog.setCancelable(false);
        }
        // Window attributes are applied only when the content view is first installed, so
        // getDialogWidth and getDialogHeight are read once per built view, not on every show.
        if (mContentView == null) {
            mContentView = initContentView();
            mDialog.setContentView(mContentView);
            setDialogWindowAttributes();
        }
        mDialog.show();
    }

    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();
        // Keeps the display awake and at full brightness (screenBrightness 1) while this window is
        // showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getDialogWidth();
        layoutParams.height = getDialogHeight();
        layoutParams.screenBrightness = 1;
        window.setAttributes(layoutParams);
    }

    public void dismiss() {
        // Does nothing when the dialog was never built or is already hidden, so repeated calls are
        // harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Dismisses first so the window is closed before the references are dropped.
     */
    public void destroy() {
        dismiss();
        mDialog = null;
        mContentView = null;
        mDestroyFlag = true;
    }

    /**
     * get that if the dialog has been destroyed!
     *
     * @return destroy flag
     */
    public boolean isDestroy() {
        return mDestroyFlag;
    }

    ///////////////////////////////////////////////////////////////////////////////// 生命周期 Begin

    protected void onDialogDismiss() {
    }

    /**
     * Empty lifecycle hooks for subclasses to override.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    ///////////////////////////////////////////////////////////////////////////////// 生命周期 End
    protected boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long k = 0;
        long j = 500;
        long timeD = time - mLastClickTime;
        // First click: mLastClickTime is 0, so the gap is huge and false is returned. A click at
        // 1000 is recorded, and one at 1300 (gap 300) returns true. A rejected click does not move
        // mLastClickTime, so a click at 1600 (gap 600) passes. A gap of 0 also passes.
        if (k < timeD && timeD < j) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////// 抽象方法 Begin

    protected abstract View initContentView();

    /**
     * Written straight into the window's LayoutParams, so it can be a pixel size or a LayoutParams
     * constant.
     */
    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    ///////////////////////////////////////////////////////////////////////////////// 抽象方法 End
}
