/*
 * Signs in through the MobileAuth SDK and exchanges the resulting token for a game login. init2
 * configures the SDK from a JSON config and sets the static initialized flag, which both this
 * class and BattleNetAccountActivity check. onSaveInstanceState registers an auth listener and
 * starts the flow. Success with a token and account id runs TokenLoginTask with a
 * LoginResultCallback, while cancel, error or empty fields send an ErrorIntentHandler result. Each
 * outcome is also reported to AnalyticsTracker and LoginLogTracer.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.MobileAuthConfig;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.environment.Environment;
import com.blizzard.mobile.auth.environment.EnvironmentType;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.TokenLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleNetLoginActivity extends AbstractLoginActivity2 {

    /**
     * Shared by all instances and visible across threads. Only init2 sets it; isInitialized and
     * onSaveInstanceState read it.
     */
    private static volatile boolean initialized = false;
    private CallbackManager callbackManager;

    public BattleNetLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    public static void init2(final Context context, final String battleNetConfig) {
        // When platform 18 is unavailable, the method returns without setting the flag.
        if (!SdkFeatureChecker.isPlatformAvailable(context, 18)) {
            Log.d("MpayDebug", "BattleNet: sdk not installed");
            return;
        }

        // The config "0" marks the SDK as ready without calling MobileAuth init.
        if ("0".equals(battleNetConfig)) {
            Log.d("MpayDebug", "BattleNet: battleNetConfig equals \"0\", direct initialized");
            initialized = true;
            return;
        }

        try {
            JSONObject root = new JSONObject(battleNetConfig);

            // Only the first region is used, and an empty array leaves initialized false. A
            // missing required key throws JSONException, which is logged and likewise leaves the
            // flag false.
            JSONArray regions = root.getJSONArray("regions");
            if (regions.length() <= 0) {
                return;
            }

            JSONObject region = regions.getJSONObject(0);
            Environment env = new Environment.Builder()
                    .setLoginUrl(region.getString("tassadarURL"))
                    .setAccountCreationUrl((region.getString("accountCreationURL")))
                    .setEnvironmentType(EnvironmentType.fromString(region.getString("regionId")))
                    .build();

            MobileAuthConfig.Builder config = new MobileAuthConfig.Builder()
                    .setAppId(root.getString("appID"))
                    .setEnvironment(env)
                    .setCustomUrlScheme(root.getString("urlScheme"));
            // buildID is optional. An empty or missing value leaves the builder's own setting.
            String buildId = region.optString("buildID");
            if (!TextUtils.isEmpty(buildId)) {
                config.setBuildId(buildId);
            }

            MobileAuth.getInstance().init(context, config.build());
            initialized = true;
        } catch (JSONException e) {
            Log.d("MpayDebug", e.getMessage());
        } catch (RuntimeException e) {
            Log.d("MpayDebug", e.getMessage());
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!initialized) {
            Logger2.log("BattleNet not initialized");
            new ErrorIntentHandler().sendResult(activity);
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount account) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onSuccess: "), account.toString());

                String authToken = account.getAuthToken();
                String accountId = account.getAccountId();
                // An empty token or account id is reported with code -999 and ends as an error
                // result.
                if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(accountId)) {
                    AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key18, "error",
                            -999, "authToken or accountId empty!");
                    LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                    new ErrorIntentHandler().sendResult(activity);
                    return;
                }

                AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key18, "success");
                LoginLogTracer.traceLoginSpecTypeDone(0, 0);
                // The account id is passed on as the login name.
                forwardLogin(BattleNetLoginActivity.this, authToken, accountId);
            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                AnalyticsTracker.reportThirdAppResult(activity, AnalyticsTracker.EventKeys.key18, "cancel");
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                new ErrorIntentHandler().sendResult(activity);
            }

            @Override
            public void onError(BlzMobileAuthError error) {
                StringBuildHelper.appendAndLog(new StringBuilder("BattleNet onError: ").append(error.getCode()).append(" "), error.getMessage());
                AnalyticsTracker.reportThirdApp(activity, AnalyticsTracker.EventKeys.key18, "error", error.getCode(), error.toString());
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
                new ErrorIntentHandler().sendResult(activity);
            }
        });

        startAuth();
    }

    private void startAuth() {
        // The flow starts only on a PluginActivityProxy's origin activity. The analytics and trace
        // start are recorded in either case.
        if (activity instanceof PluginActivityProxy) {
            Activity proxyActivity = ((PluginActivityProxy) activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(proxyActivity);
        }
        AnalyticsTracker.reportThirdAppFinish(activity, AnalyticsTracker.EventKeys.key18);
        LoginLogTracer.traceLoginSpecTypeStart();
    }

    public static void forwardLogin(BattleNetLoginActivity activity, String authToken, String name) {
        activity.requestLogin(authToken, name);
    }

    private void requestLogin(String authToken, String name) {
        // The account id becomes the login name. A LoginResultCallback built in owner mode handles
        // the outcome.
        new TokenLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).getLoginParams(), authToken, new LoginResultCallback(this, authToken, name)).
                setLoginName(name).execute();
    }

    /**
     * These three getters return the same intentData. LoginResultCallback and ReturnClickListener
     * use them.
     */
    public static IntentData getIntentData(BattleNetLoginActivity activity) {
        return activity.intentData;
    }

    public static IntentData getErrorIntentData(BattleNetLoginActivity activity) {
        return activity.intentData;
    }

    public static IntentData getReturnIntentData(BattleNetLoginActivity activity) {
        return activity.intentData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData parsedData) {
        // Results consumed by the CallbackManager stop here; all others go directly to
        // handleResult. callbackManager is only set once onSaveInstanceState has passed its
        // initialized check.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.handleResult(parsedData);
        }
    }
}
