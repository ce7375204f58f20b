package com.netease.mpay.server.request.realname;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.server.response.RealnameVerifyResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the identity read from the national id card (its data and hash) for a real-name check,
 * with the session, face id and face data of a face check when the server asked for one.
 */
public class VerifyByFaceRequest extends UserRequest {
    private final String sessionId;
    private final String faceData;
    private final String faceId;
    private final String ocrNationalHash;
    private final String ocrNationalData;

    public VerifyByFaceRequest(String deviceId, String userId, String token, String sessionId, String faceData, String faceId,
                               String ocrNationalHash, String ocrNationalData) {
        super(1, "/api/users/realname/verify_by_face", deviceId, userId, token);
        this.sessionId = sessionId;
        this.faceData = faceData;
        this.faceId = faceId;
        this.ocrNationalHash = ocrNationalHash;
        this.ocrNationalData = ocrNationalData;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = super.getParams(context);
        addIfSet(params, "session_id", sessionId);
        addIfSet(params, "face_data", faceData);
        addIfSet(params, "face_id", faceId);
        addIfSet(params, "ocr_national_hash", ocrNationalHash);
        addIfSet(params, "ocr_national_data", ocrNationalData);
        return params;
    }

    private static void addIfSet(ArrayList params, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new NameValuePair(name, value));
        }
    }

    @Override
    public RealnameVerifyResponse parseResponse(Context context, JSONObject object) throws JSONException {
        RealnameVerifyResponse r = new RealnameVerifyResponse();
        r.needFace = object.optBoolean("need_face");
        if (r.needFace) {
            r.sessionId = object.getString("session_id");
            r.faceId = object.getString("face_id");
            r.uploadUrl = optString(object, "upload_url");
            r.bizLogId = optString(object, "biz_log_id");
            return r;
        }
        r.realnameType = object.getString("realname_type");
        r.needAas = object.optBoolean("need_aas");
        r.needCongratulation = object.optBoolean("need_congratulation");
        return r;
    }
}
