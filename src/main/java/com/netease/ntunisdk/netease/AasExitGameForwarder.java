/*
 * Turns the AAS exit-game callback into a message for the SDK's extended-function channel. When
 * the callback fires, it builds a JSON message whose methodId is onAasExitGame and passes it to
 * extendFuncCall on the SDK instance given to the constructor.
 */
package com.netease.ntunisdk.netease;

import com.netease.mpay.AasExitGameCallback;
import com.netease.ntunisdk.SdkNetease;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK退出游戏的回调
 */
public final class AasExitGameForwarder implements AasExitGameCallback {
    private static final String ID = "UniSDK aas_netease";

    public final SdkNetease sdk;

    public AasExitGameForwarder(SdkNetease sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onAasExitGame() {
        UniSdkUtils.d(ID, "onAasExitGame");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "onAasExitGame");
            // The message holds only methodId. If building the JSON fails, the error is logged and
            // nothing is forwarded.
            sdk.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            StringBuildHelper.logJsonError(e, new StringBuilder("onAasExitGame JSONException:"), ID);
        }
    }
}
