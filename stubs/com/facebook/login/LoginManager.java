// Stand-in for the Facebook SDK's login manager.
package com.facebook.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

/**
 * The Facebook app is not on this device: a login goes through the web dialog, which signs in the
 * app's Facebook user (the same one each time, with a new token); an app with no Facebook app id
 * in its manifest ends with an error.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) {
            return;
        }
        final String appId = applicationId(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    target.onError(new FacebookException("no Facebook app id in the manifest"));
                    return;
                }
                String userId = String.valueOf(Math.abs(("facebook:" + appId).hashCode()));
                target.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), appId, userId)));
            }
        });
    }

    private static String applicationId(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null || meta.get("com.facebook.sdk.ApplicationId") == null ? null : String.valueOf(meta.get("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
