// Stand-in for the Douyin pay SDK's result callback.
package com.ss.android.dypay.api;

import java.util.Map;

public interface IDyPayResultCallback {
    /** The map holds resultCode ("0" paid, "1" cancelled, others failed), errorMsg and extraParams. */
    void onResult(Map<String, String> result);
}
