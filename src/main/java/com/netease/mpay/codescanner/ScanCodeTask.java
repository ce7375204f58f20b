package com.netease.mpay.codescanner;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.QrCodeScannerCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.ScanCodeLoginData;
import com.netease.mpay.intent.ScanCodePayData;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.web.FixedUrlRequest;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

/**
 * A scanned account code: its URL, asked of the account server, tells what it is for. An order
 * opens the scan payment, anything else the login for the device that shows the code. The
 * scanner hears 0 once the screen opens, 2 when the server refuses the code.
 */
public class ScanCodeTask extends Task {
    private final String code;

    public ScanCodeTask(final Activity activity, final IntentData.CommonData commonData, final String code,
                        final QrCodeScannerCallback callback) {
        super(activity, commonData.gameId, commonData.userType, new TaskCallback<ScanCodeInfo>() {
            @Override
            public void onSuccess(ScanCodeInfo info) {
                if (TextUtils.isEmpty(info.orderInfo)) {
                    ActivityLauncher.start(activity, ActivityLauncher.ActivityName.ScanCodeLoginActivity,
                            new ScanCodeLoginData(new LoginIntent2(commonData, null, null, false), info, code), null, null);
                } else {
                    ActivityLauncher.start(activity, ActivityLauncher.ActivityName.ScanCodePayActivity,
                            new ScanCodePayData(commonData, new ScanCodePayData.OrderTarget(info), commonData.userType), null, null);
                }
                callback.onFinish(0);
            }

            @Override
            public void onError(TaskError error, String message) {
                callback.onFinish(2);
            }
        });
        this.code = code;
    }

    @Override
    public ScanCodeInfo execute(TaskContext context) throws ApiException {
        return new ScanCodeInfo((JSONObject) new ApiClient(activity, appId, channel).execute(new FixedUrlRequest(code)));
    }
}
