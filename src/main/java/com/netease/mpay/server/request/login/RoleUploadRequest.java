package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.RoleUploadResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the server which game role an account plays: every entry of the role info (role_id,
 * host_id, ...) is sent as a param of its own.
 */
public class RoleUploadRequest extends BaseRequest {
    String userId;
    String deviceId;
    byte[] deviceFlag;
    String token;
    HashMap roleInfo;

    public RoleUploadRequest(String userId, String deviceId, byte[] deviceFlag, String token, HashMap roleInfo) {
        super(1, "/api/users/roles/upload");
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceFlag = deviceFlag;
        this.token = token;
        this.roleInfo = roleInfo;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        if (deviceFlag != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : deviceFlag) {
                hex.append(String.format("%02x", b & 0xff));
            }
            params.add(new NameValuePair("device_flag", hex.toString()));
        }
        for (Iterator it = roleInfo.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            params.add(new NameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
        }
        return params;
    }

    @Override
    public RoleUploadResponse parseResponse(Context context, JSONObject response) {
        return new RoleUploadResponse(roleInfo);
    }
}
