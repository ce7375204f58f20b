package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login at the account server, answered with the account it logged in. Subclasses add their
 * params in addParams; opt_fields asks for the optional fields the reply is read for. A login by
 * another service's account names that account, which stands as the account when the reply has
 * none.
 */
public abstract class LoginRequest extends BaseRequest {

    /** The account a login binds the new channel to (the guest account being upgraded). */
    public static class BindInfo {
        public final String userId;
        public final String bindToken;

        public BindInfo(String userId, String bindToken) {
            this.userId = userId;
            this.bindToken = bindToken;
        }
    }

    public BindInfo bindInfo;
    private String account;

    public LoginRequest(int method, String path) {
        super(method, path);
    }

    public LoginRequest(String path, String account) {
        super(1, path);
        this.account = account;
    }

    public LoginRequest setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
        return this;
    }

    public static String getOptFields() {
        return "nickname,avatar,display_account,realname_flag,platform,welcome";
    }

    public abstract void addParams(ArrayList<NameValuePair> params);

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (bindInfo != null && !(this instanceof BindableLoginRequest)) {
            params.add(new NameValuePair("bind_user_id", bindInfo.userId));
            params.add(new NameValuePair("bind_token", bindInfo.bindToken));
        }
        addParams(params);
        params.add(new NameValuePair("opt_fields", getOptFields()));
        return params;
    }

    @Override
    public LoginResponse parseResponse(Context context, JSONObject response) throws JSONException {
        return parseLogin(response, account);
    }

    /** A login reply; account: the account the login was asked for, when the reply names none. */
    public static LoginResponse parseLogin(JSONObject response, String account) throws JSONException {
        JSONObject user = getJsonObject(response, "user");
        LoginResponse r = new LoginResponse();
        r.uid = getString(user, "id");
        r.token = getString(user, "token");
        r.account = optString(user, "account", account);
        r.displayAccount = optString(user, "display_account", r.account);
        r.nickname = optString(user, "nickname", null);
        r.photoUrl = optString(user, "avatar", null);
        r.loginType = optInt(user, "login_type", 0);
        r.platform = optInt(user, "platform", -1);
        r.realNameFlag = optInt(user, "realname_flag", -1);
        r.isNewUser = user.optBoolean("is_new_user");
        r.ticket = optString(response, "ticket", null);
        r.allowSkip = response.optBoolean("allow_skip");
        r.realnameTip = optString(response, "realname_tip", null);
        JSONObject welcome = optJsonObject(response, "welcome");
        r.welcomeTitle = optString(welcome, "title", null);
        r.welcomeText = optString(welcome, "text", null);
        r.verifyMobile = optString(response, "verify_mobile", null);
        r.setPassRequired = response.optBoolean("need_set_pass");
        r.securityGuideRequired = response.optBoolean("need_security_guide");
        r.extraUnisdkData = optString(response, "extra_unisdk_data", null);
        return r;
    }
}
