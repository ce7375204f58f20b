/*
 * Requests a face-verification token for the current account, sending the verify type and the
 * identity fields along with the account's uid and token. Progress and retry are enabled.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.realname.GetFaceTokenRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameVerifyTask extends AccountRequiredTask {

    private String realname;
    private String idRegion;
    private String idNum;
    /**
     * Default verify type, used when setVerifyData is never called; in that case the identity
     * fields stay null in the request.
     */
    private String verifyTypeValue = "on_verify";

    public RealnameVerifyTask(Activity activity, String appId, String channel, TaskCallback callback) {
        super(activity, appId, channel, callback);
        super.enableProgress();
        super.enableRetry();
    }

    /**
     * Copies the name, region and number from the detect data and returns this, so the call can be
     * chained before execution. A null data argument throws.
     */
    public RealnameVerifyTask setVerifyData(String verityType, GLFaceDetectData data) {
        this.verifyTypeValue = verityType;
        realname = data.realname;
        idRegion = data.idRegion;
        idNum = data.idNum;
        return this;
    }

    @Override
    public AlipayOrderResponse requestWithAccount(TaskContext context) throws ApiException {
        ApiClient client = new ApiClient(activity, appId, channel);
        GetFaceTokenRequest request = new GetFaceTokenRequest(context.getDeviceData().deviceId, account.uid, account.token, verifyTypeValue, realname, idRegion, idNum);

        AlipayOrderResponse response = (AlipayOrderResponse) client.execute(request);
        return response;
    }
}
