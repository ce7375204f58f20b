/*
 * Starts a Yixin authorisation request and sends the returned code to YixinServerLoginTask,
 * together with the game id, user type and login params from the login intent.
 */
package com.netease.mpay.login.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.auth.AuthUtils.AuthStateGenerator;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.YixinServerLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YixinAuthLauncher extends ApiAuthLoginActivity {

    public YixinAuthLauncher(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean canSendRequest() {
        // Config entry 19 supplies the Yixin app id. Unlike the Weixin launchers, registerApp
        // takes no argument here, and no app id is kept for the server login.
        IYXAPI api = YXAPIFactory.createYXAPI(activity, (String) SdkFeatureChecker.getConfigValue((Context) activity, 19));
        api.registerApp();
        SendAuthToYX.Req req = new SendAuthToYX.Req();
        // State is the fixed string yixin_login and the generated value goes into transaction, the
        // reverse of the Weixin requests, where state is generated.
        req.state = "yixin_login";
        req.transaction = new AuthStateGenerator(activity).generate();
        return api.sendRequest(req);
    }

    @Override
    public void deliverAuthCode(String code, AccountLoginTask2.LoginCallback callback) {
        // intentData must be a LoginIntent2, and no app id is passed, unlike the Weixin server
        // login task.
        new YixinServerLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(), ((LoginIntent2) intentData).getLoginParams(), code, callback).execute();
    }

    @Override
    public String getAuthAction() {
        // Broadcast action distinct from the Weixin one, so the two auth flows are told apart by
        // action string.
        return "com.netease.mpay.auth.YiXinAuthBroadCast";
    }

    @Override
    public String getPageName3() {
        return AnalyticsTracker.EventKeys.key19;
    }
}
