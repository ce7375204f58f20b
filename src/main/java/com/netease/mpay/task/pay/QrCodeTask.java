package com.netease.mpay.task.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ErrorCodes;
import com.netease.mpay.server.request.pay.ChannelQrCodeRequest;
import com.netease.mpay.task.AccountRequiredTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

import org.json.JSONObject;

/**
 * One step of showing an order's QR code in a pay channel: without a QR token it opens the code
 * and reports the token (onSuccess); with one it reports the drawn code (onQrLoaded) once the
 * server has it, else the token to ask again with.
 */
public class QrCodeTask extends AccountRequiredTask {

    public interface QrLoadCallback extends TaskCallback<String> {
        void onQrLoaded(Bitmap qr);
    }

    private final String token;
    private final String orderId;
    private final String channelId;
    private final String qrToken;
    private final int size;
    private final QrLoadCallback callback;

    public QrCodeTask(Activity activity, String appId, String channel, String token, String orderId, String channelId,
                      String qrToken, int size, QrLoadCallback callback) {
        super(activity, appId, channel, callback);
        this.token = token;
        this.orderId = orderId;
        this.channelId = channelId;
        this.qrToken = qrToken;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public Object requestWithAccount(TaskContext context) throws ApiException {
        JSONObject reply = (JSONObject) new ApiClient(activity, appId, channel)
                .execute(new ChannelQrCodeRequest(appId, account.uid, token, orderId, channelId, qrToken));
        String content = reply.isNull("qrcode") ? null : reply.optString("qrcode");
        if (qrToken == null || TextUtils.isEmpty(content)) {
            String next = reply.optString("token");
            if (TextUtils.isEmpty(next)) {
                throw new ApiException(ErrorCodes.NETWORK, activity.getString(com.netease.mpay.R.string.netease_mpay__network_err_server_read));
            }
            return next;
        }
        try {
            return context.storage.getQrCodeStore().createImage(content, size, size, false, true);
        } catch (Exception e) {
            throw new ApiException(ErrorCodes.NETWORK, activity.getString(com.netease.mpay.R.string.netease_mpay__network_err_server_read));
        }
    }

    @Override
    public void onResult(TaskResult result, TaskCallback taskCallback) {
        if (result.success && result.data instanceof Bitmap) {
            if (callback != null) {
                callback.onQrLoaded((Bitmap) result.data);
            }
            return;
        }
        super.onResult(result, taskCallback);
    }
}
