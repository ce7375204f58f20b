package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.realname.VerifyByFaceRequest;
import com.netease.mpay.server.response.RealnameVerifyResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

import java.util.List;

/**
 * Real-name check of the identity read from the national id card, with the face check of the
 * session the server opened when it asked for one.
 */
public class VerifyTask extends Task {

    /**
     * What a submitted real-name form hears: success, a task error, a face check the server wants
     * (with the detector codes it accepts) or a guide for an id from outside the mainland.
     */
    public interface Callback {
        void onSuccess(RealnameVerifyResponse response);

        void onTaskError(TaskCallback.TaskError error, String message);

        void onNeedFace(String message, List<Integer> agreeErrorCodes);

        void onNeedOverseaGuide(String message, String guide);
    }

    public interface VerifyCallback extends TaskCallback<RealnameVerifyResponse> {
    }

    private final String userId;
    private final String token;
    private final String sessionId;
    private final String faceData;
    private final String faceId;
    private String ocrNationalHash;
    private String ocrNationalData;

    public VerifyTask(Activity activity, String appId, String channel, String userId, String token, String sessionId,
                      String faceData, String faceId, VerifyCallback callback) {
        super(activity, appId, channel, callback);
        this.userId = userId;
        this.token = token;
        this.sessionId = sessionId;
        this.faceData = faceData;
        this.faceId = faceId;
        enableProgress();
        withoutErrorToast();
    }

    public VerifyTask setOcrNationalHash(String ocrNationalHash) {
        this.ocrNationalHash = ocrNationalHash;
        return this;
    }

    public VerifyTask setOcrNationalData(String ocrNationalData) {
        this.ocrNationalData = ocrNationalData;
        return this;
    }

    @Override
    public RealnameVerifyResponse execute(TaskContext context) throws ApiException {
        return (RealnameVerifyResponse) new ApiClient(activity, appId, channel).execute(new VerifyByFaceRequest(
                context.getDeviceData().deviceId, userId, token, sessionId, faceData, faceId, ocrNationalHash, ocrNationalData));
    }
}
