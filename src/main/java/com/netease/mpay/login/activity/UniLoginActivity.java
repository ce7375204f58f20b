/*
 * Dispatches a unified login request by its login type. parseIntent keeps the parsed intent data,
 * and onCreate checks it: type "2" opens the registration screen, while a missing field or any
 * other type ends with an error result. Results coming back are forwarded to the activity and, for
 * a login result, also passed to the background authentication callback.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.UserExt;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.UniLoginIntentData;

public class UniLoginActivity extends AbstractLoginActivity2{
    private UniLoginIntentData loginIntentData;

    public UniLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void handleLoginType(String loginType) {
        // A null type, or any value other than "2", ends the screen with the error result instead
        // of launching anything.
        if (loginType == null) {
            new ErrorIntentHandler().sendResult(activity);
            return;
        }
        if (loginType.equals("2")) {
            // The registration screen gets a new LoginIntent2 built from the common data, with
            // request code 8.
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.RegistrationActivity, new LoginIntent2(intentData.getCommonData(), null, null, false), null, Integer.valueOf(8));
        } else {
            new ErrorIntentHandler().sendResult(activity);
        }
    }

    @Override
    public UniLoginIntentData parseIntent(Intent intent) {
        loginIntentData = new UniLoginIntentData(intent);
        return loginIntentData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the field filled by parseIntent, so that must have run before this point. A
        // missing callback or login type ends the screen with an error result.
        if (loginIntentData.callback == null || loginIntentData.loginType == null) {
            new ErrorIntentHandler().sendResult(activity);
            return;
        }
        handleLoginType(loginIntentData.loginType);
    }

    @Override
    public void handleResult(ActivityResultData w) {
        w.sendResult(activity);
        // Every result is forwarded first; only a LoginResultData also reaches the callback,
        // wrapped in a UserExt.
        if (!(w instanceof LoginResultData)) {
            return;
        }
        BackgroundAuthenticationCallback callback = loginIntentData.callback;
        if (callback != null) {
            callback.onLoginSuccess(new UserExt((LoginResultData) w));
        }
    }
}
