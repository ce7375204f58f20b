package com.netease.mpay.task.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.pay.QrCodeOrderRequest;
import com.netease.mpay.server.response.QrCodeOrder;
import com.netease.mpay.server.response.QrCodeResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Creates the QR code payment of a pay order and draws its code and the paying app's icon. A
 * failed drawing is only logged: the response then has no code, and its order goes back in the
 * retry (prevOrder).
 */
public class QrCodeFetchTask extends Task {
    private final String payOrder;
    private final String payChannel;
    private final int entryType;
    private final QrCodeOrder prevOrder;
    private final int qrWidth;
    private final int iconSize;

    public QrCodeFetchTask(Activity activity, String appId, String channel, String payOrder, String payChannel, int entryType,
                           QrCodeOrder prevOrder, int qrWidth, int iconSize, TaskCallback callback) {
        super(activity, appId, channel, callback);
        this.payOrder = payOrder;
        this.payChannel = payChannel;
        this.entryType = entryType;
        this.prevOrder = prevOrder;
        this.qrWidth = qrWidth;
        this.iconSize = iconSize;
        requireSession();
        enableProgress();
    }

    @Override
    public QrCodeResponse execute(TaskContext context) throws ApiException {
        QrCodeOrder order = (QrCodeOrder) new ApiClient(activity, appId, channel).execute(new QrCodeOrderRequest(appId,
                context.getSession().id, payOrder, payChannel, entryType, prevOrder == null ? null : prevOrder.orderId));
        QrCodeResponse response = new QrCodeResponse(order);
        try {
            if (!TextUtils.isEmpty(order.qrCodeContent)) {
                response.qrCode = context.storage.getQrCodeStore().createImage(order.qrCodeContent, qrWidth, qrWidth, false, true);
            }
            if (!TextUtils.isEmpty(order.iconUrl)) {
                response.icon = context.storage.getBitmapStore().getBitmap(order.iconUrl, iconSize, iconSize, true, true);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return response;
    }
}
