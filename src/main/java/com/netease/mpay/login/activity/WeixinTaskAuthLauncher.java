/*
 * Sends a Weixin authorisation request, then turns the returned code into a server login.
 * canSendRequest stores the app id it reads. deliverAuthCode passes that same id to
 * ServerAuthLoginTask along with the game id, user type and login params from the login intent, so
 * canSendRequest has to run first.
 */
package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.auth.AuthUtils.AuthStateGenerator;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.ServerAuthLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinTaskAuthLauncher extends ApiAuthLoginActivity {

    /**
     * Null until canSendRequest finds a String at config entry 9. When that check fails, the field
     * keeps whatever value it had before.
     */
    private String weixinAppId;

    public WeixinTaskAuthLauncher(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean canSendRequest() {
        Object value = SdkFeatureChecker.getConfigValue(activity, 9);
        if (value instanceof String) {
            weixinAppId = (String) value;
        } else {
            return false;
        }

        WeixinHandlerActivity.registerApp(weixinAppId);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, weixinAppId);
        iwxapi.registerApp(weixinAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = new AuthStateGenerator(activity).generate();
        return iwxapi.sendReq(req);
    }

    @Override
    public void deliverAuthCode(String code, AccountLoginTask2.LoginCallback callback) {
        // intentData is cast to LoginIntent2 for each field, so it must be of that type. The
        // caller's callback is handed straight to the task.
        new ServerAuthLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(), ((LoginIntent2) intentData).getLoginParams(), code, weixinAppId, callback).execute();
    }

    @Override
    public String getAuthAction() {
        // Same action string as the credential-flow Weixin launcher, so both are tied to the same
        // Weixin auth broadcast.
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }

    @Override
    public String getPageName3() {
        return AnalyticsTracker.EventKeys.key9;
    }
}
