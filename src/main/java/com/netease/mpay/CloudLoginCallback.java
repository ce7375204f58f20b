/*
 * Handles the reply to a cloud-game bridge login. The status code and the payload, parsed into a
 * BridgeLoginBean, decide between falling back to MpayApi.normalLogin and starting a background
 * login through MPayBridge. Each failure path reports an analytics event before it falls back. On
 * the background route a BackgroundLoginCallback wrapping this instance takes over, so it later
 * reads this instance's api and requestCode.
 */
package com.netease.mpay;

import android.text.TextUtils;

import com.netease.mpay.bridge.BridgeBeanParser;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.bridge.bean.BridgeLoginBean;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.widget.AnalyticsTracker;

import org.json.JSONObject;

class CloudLoginCallback implements Callback {

    final MpayApi api;
    final Integer requestCode;

    public CloudLoginCallback(MpayApi api, Integer requestCode) {
        this.api = api;
        this.requestCode = requestCode;
    }

    @Override
    public void invoke(int i, String s) {
        Logger2.log("mpay-cloud,loginUserWithExecutor,i:" + i);
        BridgeLoginBean bridgeLoginBean = BridgeBeanParser.parseLoginBean(s);
        //如果关键参数为空，或者数据解析失败都走原有登录流程
        if (bridgeLoginBean == null || i == -1 || i == 1) {
            if (bridgeLoginBean == null || i == -1) {
                AnalyticsTracker.reportCloudgameLoginFinish(api.activity, "fail", "cloudgame params error");
            }
            if (i == 1) {
                AnalyticsTracker.reportCloudgameLoginFinish(api.activity, "fail", "cloudgame_user_refuse");
            }
            Logger2.log("mpay-cloud,loginUserWithExecutor,解析出bean为空，走原有登录流程");
            MpayApi.normalLogin(api, requestCode);
            return;
        }
        String loginSign = bridgeLoginBean.getSign();
        String cookie = bridgeLoginBean.getCookie();
        String ip = bridgeLoginBean.getIp();
        String bridgeData = bridgeLoginBean.getData();
        String userName = "";
        // userName is taken from the "ursname" field of the bridge data. It stays empty when the
        // data is not valid JSON, and an empty name alone does not stop the background login.
        try {
            JSONObject json = new JSONObject(bridgeData);
            userName = json.optString("ursname");
        } catch (Exception e) {
            // userName stays empty when the data is not valid JSON
        }
        // Signature, cookie and ip must be non-empty and an activity must be present. api.gameId
        // is dereferenced here, so it must be non-null before this check.
        if (TextUtils.isEmpty(loginSign) || TextUtils.isEmpty(cookie) || TextUtils.isEmpty(ip) ||
                api.activity == null || api.gameId.isEmpty()) {
            Logger2.log("mpay-cloud,loginUserWithExecutor,签名，cookie，ip，activity或者游戏id为空，走原有登录流程");
            AnalyticsTracker.reportCloudgameLoginFinish(api.activity, "fail", "cloudgame params error");
            MpayApi.normalLogin(api, requestCode);
            return;
        }

        String finalUserName = userName;
        MPayBridge.getInstance().loginInBackground(finalUserName, loginSign, cookie, ip, bridgeData,
                api.activity, api.gameId, api.userId, api.channel, new BackgroundLoginCallback(this));
    }
}
