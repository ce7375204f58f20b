/*
 * Starts a Douyin authorization through the ByteDance open SDK, then logs in with the auth code
 * that comes back. canSendRequest configures the SDK and sends a user_info request with a
 * generated state. getAuthAction returns the broadcast action string for this auth type.
 * deliverAuthCode hands the code to a DeviceLoginTask2 built from the login intent's game id, user
 * type and login params.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.mpay.AppConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.auth.AuthUtils;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.DeviceLoginTask2;
import com.netease.mpay.widget.AnalyticsTracker;

public class DouYinAuthActivity extends ApiAuthLoginActivity {

    public DouYinAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean canSendRequest() {
        // The config string is read from SDK config slot 21 and cast to String. init runs before
        // create so that the API object is built on this config.
        DouYinOpenConfig config = new DouYinOpenConfig((String) SdkFeatureChecker.getConfigValue((Context) activity, 21));
        DouYinOpenApiFactory.init(config);
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // The optional trial.whitelist scope is added only once AppConfig reports it is
        // initialized.
        if (AppConfig.isInitialized) {
            request.optionalScope0 = "trial.whitelist";
        }
        request.state = new AuthUtils.AuthStateGenerator(activity).generate();
        // Returns what authorize reports; false tells the caller the request was not sent.
        return douYinOpenApi.authorize(request);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.DouYinAuthBroadCast";
    }

    @Override
    public void deliverAuthCode(String code, AccountLoginTask2.LoginCallback loginCallback) {
        // The auth code is passed as the account name. intentData is cast to LoginIntent2, so this
        // page must be opened with that intent type.
        new DeviceLoginTask2(
                activity,
                ((LoginIntent2) intentData).getGameId(),
                ((LoginIntent2) intentData).getUserType(),
                ((LoginIntent2) intentData).getLoginParams(),
                loginCallback).setAccountName(code).execute();
    }

    @Override
    public String getPageName3() {
        return AnalyticsTracker.PageNames.thirdparty_douyinsdk;
    }
}
