/*
 * Builds an OAuth2 login request with login type 29. The JSON body, plus bind fields when bind
 * info is given, is encrypted with the device key and sent together with the device id.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Type29Request extends WebRequest {

    String deviceId;
    LoginRequest.BindInfo bindInfo;
    /**
     * This is the device key from the constructor. It is used only to encrypt the body.
     */
    byte[] data;

    public OAuth2Type29Request(String gameId, String deviceId, byte[] deviceKey) {
        // Passing null bind info leaves the body with login_type alone.
        this(gameId, deviceId, deviceKey, null);
    }

    public OAuth2Type29Request(String gameId, String deviceId, byte[] deviceKey, LoginRequest.BindInfo bindInfo) {
        super(StringBuildHelper.concat5("/games/", gameId, "/devices/", deviceId, "/users/by_oauth2"));
        this.deviceId = deviceId;
        this.data = deviceKey;
        this.bindInfo = bindInfo;
    }

    @Override
    public ArrayList getParams(Context context) {
        // The body string's default-charset bytes are encrypted in getEncryptedParams and appended
        // as "params".
        return getEncryptedParams(deviceId, data, buildBody().toString().getBytes());
    }

    private JSONObject buildBody() {
        JSONObject obj = new JSONObject();
        try {
            // The login type 29 is the only field that differs from OAuth2Type25Request's body.
            obj.put("login_type", 29);
            if (bindInfo != null) {
                obj.put("bind_user_id", bindInfo.userId);
                obj.put("bind_token", bindInfo.bindToken);
            }
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return obj;
    }

}
