/*
 * Requests a URS pre-authorization access token for a game on a device. The nine identifying
 * values are fixed at construction, and getParams sends them as form parameters in a fixed order.
 * parseResponse takes access_token from the reply and wraps it in an AlipayOrderResponse.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

public class UrsPreauthTokenRequest extends BaseRequest {
    
    /**
     * Each field feeds one form parameter, and none is checked at construction.
     */
    String gameId;
    String deviceId;
    String ursUdid;
    String packageName;
    String deviceName;
    String systemVersion;
    String resolution;
    String deviceModel;
    String uniqueId;
    
    public UrsPreauthTokenRequest(String gameId,
            String deviceId,
            String ursUdid,
            String packageName,
            String deviceName,
            String systemVersion,
            String resolution,
            String deviceModel,
            String uniqueId) {
        super(1, "/api/users/login/urs_preauth_token");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.ursUdid = ursUdid;
        this.packageName = packageName;
        this.deviceName = deviceName;
        this.systemVersion = systemVersion;
        this.resolution = resolution;
        this.deviceModel = deviceModel;
        this.uniqueId = uniqueId;
    }
    
    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        // urs_udid is the only optional parameter: it is omitted when null or empty, so the list
        // holds eight or nine entries.
        if (!TextUtils.isEmpty(ursUdid)) {
            params.add(new NameValuePair("urs_udid", ursUdid));
        }
        params.add(new NameValuePair("package_name", packageName));
        params.add(new NameValuePair("device_name", deviceName));
        params.add(new NameValuePair("system_version", systemVersion));
        params.add(new NameValuePair("resolution", resolution));
        params.add(new NameValuePair("device_model", deviceModel));
        params.add(new NameValuePair("unique_id", uniqueId));
        return params;
    }
    
    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject jo) throws JSONException {
        // Any JSONException from reading access_token passes straight to the caller. The ticket
        // requests instead read their field with optString and declare none.
        return new AlipayOrderResponse(getString(jo, "access_token"));
    }
    
}
