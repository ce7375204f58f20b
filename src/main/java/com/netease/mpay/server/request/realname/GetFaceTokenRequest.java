/*
 * Asks the server for a face-verification token for a scene. The response's "face_token" string is
 * returned wrapped in an AlipayOrderResponse. The three identity fields are sent only for two
 * scenes, so the value of scene decides the shape of the request.
 */
package com.netease.mpay.server.request.realname;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetFaceTokenRequest extends BaseRequest {
    String deviceId;
    String userId;
    String token;

    /**
     * The identity fields below are only read when scene is one of the two values checked in
     * getParams.
     */
    String scene;
    String realname;
    String idRegion;
    String idNum;

    public GetFaceTokenRequest(String deviceId, String userId, String token, String scene, String realname, String idRegion, String idNum) {
        super(1, "/api/users/realname/get_face_token");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.scene = scene;
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("scene", scene));
        // Calling equals on the constant keeps a null scene from throwing. Any other scene, null
        // included, sends only device_id, user_id, token and scene, which is four pairs instead of
        // seven.
        if ("on_register".equals(scene) || "on_game_custom_verify".equals(scene)) {
            params.add(new NameValuePair("realname", realname));
            params.add(new NameValuePair("id_region", idRegion));
            params.add(new NameValuePair("id_num", idNum));
        }
        return params;
    }

    @Override
    public AlipayOrderResponse parseResponse(Context context, JSONObject object) {
        return new AlipayOrderResponse(optString(object, "face_token"));
    }
}
