package com.netease.mpay.task;

import android.app.Activity;
import android.graphics.Bitmap;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.request.pay.signpay.SignQrCodeRequest;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * Fetches a QR code that signs the auto-renewal when scanned (for an order when setOrderId names
 * one) and draws it at the given size; a code that cannot be drawn is left null. The caller
 * shows the error itself.
 */
public class SignRequestTask extends AccountRequiredTask {
    private final CheckstandFlags.SignType signType;
    private final int qrCodeSize;
    private String orderId;

    /** The code to show and the token its status is polled with. */
    public static class SignResult {
        public Bitmap qrCode;
        public String token;
    }

    public SignRequestTask(Activity activity, String appId, String channel, CheckstandFlags.SignType signType,
                           int qrCodeSize, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.signType = signType;
        this.qrCodeSize = qrCodeSize;
        enableProgress();
        withoutErrorToast();
    }

    public SignRequestTask setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    public SignResult requestWithAccount(TaskContext context) throws ApiException {
        JSONObject json = (JSONObject) new ApiClient(activity, appId, channel).execute(new SignQrCodeRequest(appId,
                signType == null ? null : signType.name().toLowerCase(), orderId, context.getSession().id, account.token));
        SignResult result = new SignResult();
        result.token = json.optString("token");
        String content = json.optString("qrcode");
        if (!content.isEmpty() && qrCodeSize > 0) {
            try {
                result.qrCode = context.storage.getQrCodeStore().createImage(content, qrCodeSize, qrCodeSize, false, true);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return result;
    }
}
