/*
 * Sends a one-click mobile verification and turns the reply into an OneClickVerifyResult. The
 * constructor captures every input. getParams turns them into form pairs and picks the login_for
 * value from the oneClick flag. parseResponse hands off to parseResult, which loads the game's
 * ServerApi config through gameId and uses it to filter the related accounts in the reply. gameId
 * is used only for that config lookup and is never sent as a parameter.
 */
package com.netease.mpay.server.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.LoginForCodes;
import com.netease.mpay.server.response.OneClickVerifyResult;
import com.netease.mpay.server.response.RelatedAccounts;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickVerifyRequest extends BaseRequest {

    
    String gameId;
    
    String deviceId;
    
    String loginType;
    
    String businessId;
    
    String desMobile;
    
    String ydToken;
    
    String accessToken;
    
    String ursUdid;

    boolean oneClick;

    public OneClickVerifyRequest(String gameId, String deviceId, String loginType, String businessId, String desMobile, String ydToken, String accessToken, String ursUdid, boolean oneClick) {
        super(1, "/api/users/login/mobile/verify_one_click");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.loginType = loginType;
        this.businessId = businessId;
        this.desMobile = desMobile;
        this.ydToken = ydToken;
        this.accessToken = accessToken;
        this.ursUdid = ursUdid;
        this.oneClick = oneClick;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new NameValuePair("device_id", deviceId));
        p.add(new NameValuePair("business_id", businessId));
        p.add(new NameValuePair("des_mobile", desMobile));
        p.add(new NameValuePair("yd_token", ydToken));
        p.add(new NameValuePair("access_token", accessToken));
        String loginFor;
        // When oneClick is true the fixed code "6" is sent and loginType is ignored; otherwise
        // loginType is mapped through LoginForCodes.
        loginFor =  oneClick ? "6" : LoginForCodes.fromLoginType(loginType);
        p.add(new NameValuePair("login_for", loginFor));
        // TextUtils.isEmpty is true for both null and "", so in either case urs_udid is left out
        // of the request rather than sent blank.
        if(!TextUtils.isEmpty(ursUdid)) {
            p.add(new NameValuePair("urs_udid", ursUdid));
        }
        return p;
    }

    protected OneClickVerifyResult parseResult(Context context, JSONObject json) throws JSONException {
        // The config is loaded once per parse, before the loop, so every related account is
        // checked against the same ServerApi instance.
        ServerApi loginTypesConfig = ServerApi.load(context, gameId);
        OneClickVerifyResult result = new OneClickVerifyResult();
        result.mobile = getString(json, "mobile");
        result.registered = getBoolean(json, "registered");
        result.ticket = getString(json, "ticket");
        result.guideText = optString(json, "guide_text");
        // The list is created before the array is read, so relatedAccounts is an empty list, not
        // null, when "related_accounts" is absent or every entry is filtered out.
        result.relatedAccounts = new ArrayList<RelatedAccounts.Account>();
        JSONArray jsonArray = optJSONArray(json, "related_accounts");
        if(null != jsonArray) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.getJSONObject(i);
                int loginType = getInt(itemJson, "login_type");
                // related accounts whose login type the config excludes are skipped
                if(loginTypesConfig.isLoginTypeAvailable(context, loginType)) {
                    result.relatedAccounts.add(new RelatedAccounts.Account(optString(itemJson, "username"), loginType, optString(itemJson, "relation_id")));
                }
            }
        }
        return result;
    }

    @Override
    public Object parseResponse(Context context, JSONObject json) throws JSONException {
        return parseResult(context, json);
    }
}
