package com.netease.mpay.server.request.realname;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.request.UserRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Reports a finished face check (its face id and log id) to the address the real-name check gave:
 * a full url is used as it is, a path is taken under the api prefix.
 */
public class FaceUploadRequest extends UserRequest {
    private final String bizLogId;
    private final String faceId;

    public FaceUploadRequest(String deviceId, String userId, String token, String url, String bizLogId, String faceId) {
        super(1, url, deviceId, userId, token);
        this.bizLogId = bizLogId;
        this.faceId = faceId;
    }

    @Override
    public String getUrl(Activity activity, String deviceId) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : super.getUrl(activity, deviceId);
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = super.getParams(context);
        params.add(new NameValuePair("biz_log_id", bizLogId));
        params.add(new NameValuePair("face_id", faceId));
        return params;
    }
}
