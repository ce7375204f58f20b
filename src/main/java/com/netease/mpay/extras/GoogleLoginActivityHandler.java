/*
 * Hosts a Google sign-in screen. onCreate checks Google Play services: when they are available it
 * hands off to a GoogleLoginHelper, which then receives activity results. Otherwise, when
 * allowAccountFallback is set and the stored record and device data qualify, it tries a
 * stored-account login through GuestPhotoLoginTask; in every other case it returns a Google
 * services error. A progress dialog is created on each onStart and dismissed on onStop.
 */
package com.netease.mpay.extras;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.GoogleIntentData;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.login.activity.AbstractLoginActivity2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.TextProgressDialog;

public class GoogleLoginActivityHandler extends AbstractLoginActivity2 {
    private GoogleLoginHelper googleHelper;
    /**
     * Replaced by a new dialog on every onStart.
     */
    private TextProgressDialog _dialog;

    public GoogleLoginActivityHandler(FragmentActivity loginActivity) {
        super(loginActivity);
    }

    private void showLoadingDialog() {
        _dialog = TextProgressDialog.show(activity, false);
        _dialog.show();
    }

    @Override
    public GoogleIntentData parseIntent(Intent intent) {
        return new GoogleIntentData(intent);
    }

    private void showGoogleServicesError() {
        ((GoogleIntentData)intentData).returnResult(activity,  new ErrorIntentData(ResourceUtils.getString(activity, R.string.netease_mpay__login_err_google_services)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the sign-in activity; onStop has already
        // dismissed the previous dialog by then.
        showLoadingDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // setTheme comes before super.onCreate so the theme is in place before the base setup
        // runs.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
        // Any result other than SUCCESS, such as a missing or outdated services install, takes the
        // fallback path.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            googleHelper = new GoogleLoginHelper(activity, (GoogleIntentData) intentData);
            googleHelper.connect();
        } else {
            if (((GoogleIntentData)intentData).allowAccountFallback) {
                AccountStorage storage = new AccountStorage(activity, ((GoogleIntentData)intentData).getGameId());
                // The record is looked up for this request's user type and may be null when
                // nothing is stored.
                AccountRecord record = storage.accounts().getAccount(((GoogleIntentData)intentData).getUserType());// 下面让游客登录, 先把record读取出来

                DeviceDataModule deviceData = storage.getDeviceStore().load();
                // Fallback needs all of these: loaded device data with both id and key, a stored
                // record whose loginType is 5, and a non-empty access token. If any one fails, the
                // services error is returned.
                if (deviceData != null
                        && deviceData.deviceId != null
                        && deviceData.deviceKey != null
                        && record != null
                        && record.loginType == 5
                        && !TextUtils.isEmpty(record.accessToken)
                        ) {
                    // When this task fails, its tips are ignored and the generic Google services
                    // error is returned instead.
                    GuestPhotoLoginTask task = new GuestPhotoLoginTask(activity
                            , ((GoogleIntentData)intentData).getGameId()
                            , ((GoogleIntentData)intentData).getUserType()
                            , record
                            , false
                            , new AccountLoginTask2.LoginCallback() {
                        @Override
                        public void onSuccess(String tips, LoginResponse response) {
                            ((GoogleIntentData)intentData).returnResult(activity, new LoginResultData(tips, response));
                        }

                        @Override
                        public void onError(TaskCallback.TaskError error, String tips) {
                            showGoogleServicesError();
                        }
                    }, null);
                    task.execute();
                } else {
                    showGoogleServicesError();
                }
            } else {
                showGoogleServicesError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData result) {
        // googleHelper stays null on the fallback and error paths, so results are ignored there.
        if (googleHelper != null) {
            googleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
