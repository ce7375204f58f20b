/*
 * Starts a Weixin authorisation request for the credential flow and supplies the broadcast action
 * string tied to Weixin auth.
 */
package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.auth.AuthUtils.AuthStateGenerator;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinAuthLauncher extends ApiGetCredentialsActivity {

    public WeixinAuthLauncher(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean canSendRequest() {
        String appId;
        // Config entry 9 must be a String app id. Any other value, including null, ends the
        // attempt with false before any Weixin API is called.
        Object value = SdkFeatureChecker.getConfigValue(activity, 9);
        if (value instanceof String) {
            appId = (String) value;
        } else {
            return false;
        }

        WeixinHandlerActivity.registerApp(appId);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, appId);
        iwxapi.registerApp(appId);
        // The request asks for the snsapi_userinfo scope with a freshly generated state value. The
        // return value is whatever sendReq reports.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = new AuthStateGenerator(activity).generate();
        return iwxapi.sendReq(req);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }
}
