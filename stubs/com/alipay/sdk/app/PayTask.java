// Stand-in for the Alipay SDK's payment task (the Alipay app or its web checkout).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

/** Alipay is not on this device: every payment ends as cancelled (status 6001), never paid. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the real task; the map holds resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay is not available on this device");
        return result;
    }

    public String getVersion() {
        return "0";
    }

    /**
     * Takes Alipay's own H5 checkout pages (hosts under alipay.com) and answers on a worker thread with
     * 6001 and the page's return_url; other URLs are left to the caller.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        String returnUrl = uri.getQueryParameter("return_url");
        final H5PayResultModel result = new H5PayResultModel("6001", returnUrl == null ? "" : returnUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(result);
                }
            }
        }, "alipay-h5-pay").start();
        return true;
    }
}
