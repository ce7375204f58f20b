/*
 * Drives a Facebook login screen: onCreate builds a FacebookLoginHelper from the parsed intent
 * data, starts the login and then shows a progress dialog, and onActivityResult passes every
 * result on to that helper, which returns the outcome. The dialog is dismissed on pause, or when a
 * result comes back cancelled.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.FacebookIntentData;
import com.netease.mpay.login.activity.AbstractLoginActivity2;
import com.netease.mpay.widget.TextProgressDialog;

public class FacebookLoginActivityHandler extends AbstractLoginActivity2 {

    private TextProgressDialog _dialog;
    private Activity hostActivity;
    private FacebookLoginHelper facebookHelper;

    public FacebookLoginActivityHandler(FragmentActivity activity) {
        super(activity);
        hostActivity = activity;
    }

    private void showLoadingDialog() {
        _dialog = TextProgressDialog.show(hostActivity, false);
        _dialog.show();
    }

    @Override
    public FacebookIntentData parseIntent(Intent intent) {
        return new FacebookIntentData(intent);
    }

    @Override
    public void onPause() {
        // _dialog is null until showLoadingDialog has run, hence the null check.
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast matches the FacebookIntentData type that parseIntent returns.
        facebookHelper = new FacebookLoginHelper(hostActivity, (FacebookIntentData) this.intentData);
        facebookHelper.login();
        // The dialog goes up after login() returns and stays until onPause or a cancelled result
        // dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData result) {
        // Only a cancel closes the dialog here; other results leave it up until dispatch.
        if (resultCode == Activity.RESULT_CANCELED && _dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        facebookHelper.onActivityResult(requestCode, resultCode, data);
    }
}
