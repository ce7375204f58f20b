/*
 * Produces a QrCodeInfo with a QR image. It uses the given QrFetchResponse or fetches one with the
 * session id, then asks the web endpoint for the QR content of its code. It renders that content,
 * plus an optional icon from the link, through QrCodeStore. Image failures are logged and
 * swallowed, so the caller may get a QrCodeInfo with no images.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.QrCodeFetchRequest;
import com.netease.mpay.server.request.web.WebQrCodeRequest;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrFetchResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.QrCodeStore;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class UserInfoTask extends Task {

    private int size;
    private int secondarySize;
    private QrFetchResponse qrFetchResponse;

    public UserInfoTask(Activity activity, String appId, String channel,
                        QrFetchResponse qrFetchResponse,
                        int size, int secondarySize,
                        TaskCallback listener) {
        super(activity, appId, channel, listener);
        this.qrFetchResponse = qrFetchResponse;
        this.size = size;
        this.secondarySize = secondarySize;
        enableAutoRetry();
    }

    @Override
    public QrCodeInfo execute(TaskContext executeContext) throws ApiException {

        QrFetchResponse qrCodeToken = qrFetchResponse;
        // A null response means no code was passed in. Errors from this fetch are not caught and
        // end the task.
        if (qrCodeToken == null) {
            qrCodeToken = (QrFetchResponse) new ApiClient(activity, appId, channel).execute(
                    new QrCodeFetchRequest(appId, executeContext.getSession().id)
            );
        }
        QrCodeInfo qrCodeInfo = new QrCodeInfo(qrCodeToken);
        try {
            String qrCodeData = new ApiClient(activity, appId, channel).executeWeb(
                    new WebQrCodeRequest(appId, qrCodeInfo.fetchResponse.code)
            ).content;

            QrCodeStore qrStore = new AccountStorage(activity, appId).getQrCodeStore();
            // The QR image is size by size; the icon is drawn only when link is non-empty, at
            // secondarySize by secondarySize.
            qrCodeInfo.qrCode = qrStore.createImage(qrCodeData, size, size, false, true);
            if (!TextUtils.isEmpty(qrCodeInfo.fetchResponse.link)) {
                qrCodeInfo.icon = qrStore.createImage(qrCodeInfo.fetchResponse.link, secondarySize, secondarySize, true, true);
            }
        } catch (Exception e) {
            // Any exception from the web call or the image creation is caught here, so qrCode or
            // icon may stay unset in the returned info.
            Logger2.logException(e);
        }
        return qrCodeInfo;
    }
}
