// Stands in for the UniSDK anti-addiction module's extra-data listener (the module is not shipped).
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

public interface OnAASHandleExtraDataListener {
    void onHandleExtraDataAsync(int what, Map params, NtSdkTagParser.OnHandleExtraDataCallback callback);
}
