/*
 * Runs a screen that checks whether the app may write to a guest-recovery file URI. When the
 * platform reports a recoverable security error, it asks the user for access. The check starts in
 * onSaveInstanceState: without a URI it fails, with write access it succeeds, and otherwise a
 * system consent screen is launched with request code 1. When that screen returns,
 * onActivityResult checks again without prompting, logs agree or refuse, and finishes with that
 * result.
 */
package com.netease.mpay;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.GuestRecoverIntentData;
import com.netease.mpay.widget.AnalyticsTracker;

public class GuestRecoverHandler extends ActivityDelegate {

    private static final String agreeValue = "agree";
    private static final String refuseValue = "refuse";
    private static final String guestRecoverKey = "guest_recover";

    public interface ResultCallback2 {
        void onResult(boolean success);
    }

    public GuestRecoverHandler(FragmentActivity activity) {
        super(activity);

        SdkFeatureChecker.applyLoginTheme(activity);
    }

    @Override
    public GuestRecoverIntentData parseIntent(Intent intent) {
        return new GuestRecoverIntentData(intent);
    }

    private void finishWithResult(boolean result) {
        // The activity is finished before the callback runs; the callback is skipped when intent
        // data or its callback is missing.
        activity.finish();
        if (null != intentData && null != ((GuestRecoverIntentData) intentData).callback) {
            ((GuestRecoverIntentData) intentData).callback.onResult(result);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SdkFeatureChecker.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        GuestRecoverIntentData data = (GuestRecoverIntentData) intentData;
        // With no callback there is nobody to notify, so the screen just closes.
        if (null == data.callback) {
            activity.finish();
        } else if (null == data.uri) {
            finishWithResult(false);
        } else if (canWriteUri(data.uri, true)) {
            finishWithResult(true);
        }
    }

    private boolean canWriteUri(Uri uri, boolean request) {
        try {
            // Opening in "w" mode and closing at once only probes access; nothing is written.
            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "w", null);
            if (null != pfd) {
                pfd.close();
            }
        } catch (RecoverableSecurityException e) {
            Logger2.log(e);
            // 无写入权限时向用户申请授权
            if (request) {
                try {
                    PendingIntent intent = e.getUserAction().getActionIntent();
                    IntentSender intentSender = intent.getIntentSender();
                    // Request code 1 is matched in onActivityResult, which then checks access
                    // again.
                    activity.startIntentSenderForResult(intentSender, 1, null, 0, 0, 0);
                    AnalyticsTracker.getInstance().logPageSwitch2(activity, guestRecoverKey);
                } catch (IntentSender.SendIntentException sendIntentException) {
                    Logger2.log(sendIntentException);
                }
            }
            // false means access is not granted yet, whether or not a prompt was started.
            return false;
        } catch (Exception exception) {
            // ignore
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData activityResultData) {
        super.onActivityResult(requestCode, resultCode, data, activityResultData);

        if (1 == requestCode) {
            // request is false, so a refusal ends the flow instead of prompting again.
            boolean result = canWriteUri(((GuestRecoverIntentData) intentData).uri, false);
            AnalyticsTracker.getInstance().trackButtonClick(activity, guestRecoverKey, result ? agreeValue : refuseValue);
            finishWithResult(result);
        }
    }
}
