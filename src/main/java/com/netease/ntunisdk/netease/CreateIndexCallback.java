/*
 * Handles the HTTP reply to an index-creation request for one order. A reply with code 200 stores
 * the returned index as the order id and starts payment on the UI thread. An empty reply, any
 * other code, or unparsable JSON sets order status 3 and reports the order through
 * sdk.onOrderFailed.
 */
package com.netease.ntunisdk.netease;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateIndexCallback implements HTTPCallback {
    public final NeteaseWebPaySdk sdk;
    public final OrderInfo orderInfo;

    public CreateIndexCallback(NeteaseWebPaySdk sdk, OrderInfo orderInfo) {
        this.sdk = sdk;
        this.orderInfo = orderInfo;
    }

    @Override
    public final boolean processResult(String resStr, String errStr) {
        UniSdkUtils.d("UniSDK netease", "createIndexUrl res:" + resStr);
        if (TextUtils.isEmpty(resStr)) {
            UniSdkUtils.d("UniSDK netease", "create index失败");
            orderInfo.setOrderStatus(3);
            sdk.onOrderFailed(orderInfo);
        } else {
            try {
                JSONObject resJson = new JSONObject(resStr);
                // optInt gives 0 when "code" is absent, so such a reply takes the failure branch.
                int code = resJson.optInt("code");
                UniSdkUtils.d("UniSDK netease", "result code:" + code);
                if (200 == code) {
                    // A missing index becomes an empty order id, not null.
                    orderInfo.setOrderId(resJson.optString("index", ""));
                    // The cast requires the sdk's stored context to be an Activity; startPay then
                    // runs on that Activity's UI thread with the updated order id.
                    Activity activity = (Activity) NeteaseWebPaySdk.contextOf(sdk);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            sdk.startPay(orderInfo);
                        }
                    });
                } else {
                    orderInfo.setOrderStatus(3);
                    sdk.onOrderFailed(orderInfo);
                }
            } catch (JSONException e) {
                UniSdkUtils.d("UniSDK netease", "数据json解析错误:" + e.getMessage());
                orderInfo.setOrderStatus(3);
                sdk.onOrderFailed(orderInfo);
            }
        }
        // Returns false on every path.
        return false;
    }
}
