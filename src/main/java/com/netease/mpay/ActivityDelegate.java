/*
 * Base class that an activity hands its lifecycle, input and result callbacks to, with empty
 * defaults (or null/false returns) so a subclass overrides only the hooks it needs. It keeps the
 * host FragmentActivity and a parsed intent payload of type T; applyIntentParams reads that
 * payload, so it does nothing until intentData is assigned. Title, page name and the ignored flag
 * go to the host's own views or, for a BaseMpayActivity host, to its fields. One
 * AlertDialogBuilder is created on first use and shared by every dialog and toast.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.ViewUtils;

abstract public class ActivityDelegate<T extends IntentData> {

    public final FragmentActivity activity;
    /**
     * Stays null until assigned; applyIntentParams checks for null before reading its config.
     */
    public T intentData;
    /**
     * Never null: the constructor sets "" and setTitle maps a null argument to "".
     */
    protected String title;

    public ActivityDelegate(FragmentActivity activity) {
        this.activity = activity;
        title = "";
    }

    public abstract T parseIntent(Intent intent);

    /**
     * Built on the first getDialog call and reused afterwards, so toast and any dialog use the
     * same builder.
     */
    private AlertDialogBuilder dialog = null; //delayed initialization

    /**
     * Returns null by default; a subclass may override this to supply its own view for the given
     * name and attributes.
     */
    public View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreState(Bundle savedState) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onWindowChanged() {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData activityResultData) {

    }

    public void onUserLeave() {

    }

    public void onEnterBackground() {

    }

    public void onExitBackground() {

    }

    public void onLowMemory() {

    }

    public View getActionBarView() {
        // Returns null when the current layout has no action bar; setTitle uses the same id as its
        // presence test.
        return activity.findViewById(R.id.netease_mpay__actionbar);
    }

    public boolean isActionBarShown() {
        return ViewUtils.isActionBarVisible(activity);
    }

    public boolean interceptBack() {
        return false;
    }

    public boolean interceptHomeKey() {
        return false;
    }

    public void applyStatusBar() {
        SdkFeatureChecker.applyWindowStyle(activity, activity.getWindow());
    }

    public void applyIntentParams() {
        // Orientation is applied only when both intentData and its config exist, so calling this
        // before intentData is set does nothing.
        if (intentData != null && intentData.getConfig() != null) {
            SdkFeatureChecker.applyOrientation(activity, intentData.getConfig());
        }
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
        // The title is stored even when the layout has no action bar, so the field always holds
        // the latest value.
        if (activity.findViewById(R.id.netease_mpay__actionbar) == null) {
            return;
        }
        ((TextView) activity.findViewById(R.id.netease_mpay__action_title)).setText(this.title);
    }

    public void setIgnored2(boolean ignored) {
        // For any host that is not a BaseMpayActivity this and the two page-name methods do
        // nothing, and getPageName2 returns null.
        if (activity instanceof BaseMpayActivity) {
            ((BaseMpayActivity) activity).setIgnored(ignored);
        }
    }

    public void setPageName2(String pageName) {
        if (activity instanceof BaseMpayActivity) {
            ((BaseMpayActivity) activity).setPageName(pageName);
        }
    }

    public String getPageName2() {
        if (activity instanceof BaseMpayActivity) {
            return ((BaseMpayActivity) activity).getPageName();
        } else {
            return null;
        }
    }

    public AlertDialogBuilder getDialog() {
        if (dialog == null) {
            dialog = new AlertDialogBuilder(activity);
        }
        return dialog;
    }

    public void toast(String msg) {
        // Goes through getDialog, so the first toast also creates the shared builder.
        getDialog().showToast(msg);
    }
}
