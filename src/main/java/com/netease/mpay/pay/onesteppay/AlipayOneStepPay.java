package com.netease.mpay.pay.onesteppay;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs Alipay's password-free payment agreement in the Alipay app; the answer comes back to the
 * callback (9000 with the sign response in the bundle when it was signed).
 */
public class AlipayOneStepPay {
    private final Activity activity;

    public AlipayOneStepPay(Activity activity) {
        this.activity = activity;
    }

    public void sign(String signParams, OpenAuthTask.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sign_params", signParams);
        new OpenAuthTask(activity).execute(activity.getPackageName() + ".alipay", OpenAuthTask.BizType.Deduct, params, callback, true);
    }

    /** The bundle's entries as "key=value" lines, for the log. */
    public static String describeBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (String key : bundle.keySet()) {
            text.append(key).append('=').append(bundle.get(key)).append('\n');
        }
        return text.toString();
    }
}
