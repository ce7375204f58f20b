/*
 * Acts as a UniSDK channel whose only real work is configuring PluginManager; the login, order,
 * account and user hooks are empty. init sets the plugin text-server flag, optionally enables
 * plugin debug logging, then reports success. extendFunc forwards "updateConfig" requests to
 * PluginManager. Both version getters report PluginManager's version, and the channel name is the
 * fixed CHANNEL constant.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {
    private static final String TAG = "UniSDK Ngplugin";
    private static final String NGPLUGIN_DEBUG_LOG = "NGPLUGIN_DEBUG_LOG";
    private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN";
    private static final String CHANNEL = "channel_ngplugin";

    public SdkNgplugin(Context _ctx) {
        super(_ctx);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        this.setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Debug mode is on if the NGPLUGIN_DEBUG_LOG property is "1" or a marker file exists on
        // external storage.
        boolean isDebug = isDebug();
        UniSdkUtils.d(TAG, "selfDebugMode: " + isDebug);
        if (isDebug) {
            PluginLogger.setDebug(true);
        }

        String channelId = SdkMgr.getInst().getChannel();
        String areaFlag;
        // A non-empty DYNAMIC_TEXT_DOMAIN wins; otherwise the flag follows the channel id.
        // "netease_global" gives "9" and is checked first, because it also contains "netease".
        // Plain "netease" gives "8", and any other channel uses the ReleaseArea property.
        String serverFlag = SdkMgr.getInst().getPropStr(DYNAMIC_TEXT_DOMAIN, "");
        if (channelId.contains("netease_global")) {
            areaFlag = "9";
        } else if (channelId.contains("netease")) {
            areaFlag = "8";
        } else {
            areaFlag = SdkMgr.getInst().getPropStr("ReleaseArea");
        }
        if (TextUtils.isEmpty(serverFlag)) {
            serverFlag = areaFlag;
        }
        PluginManager.setTextServerFlag(serverFlag);
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + serverFlag);

        // Init reports 0 every time, even when the chosen server flag is empty.
        listener.finishInit(0);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void extendFunc(String params) {
        try {
            JSONObject obj = new JSONObject(params);
            // optString yields an empty string when methodId is missing. Any id other than
            // "updateConfig" is ignored, with no reply.
            String methodId = obj.optString("methodId");

            UniSdkUtils.i(TAG, "extendFunc:" + methodId);

            switch (methodId) {
                case "updateConfig":
                    PluginManager.updateConfig(obj);
                    break;
            }

        } catch (JSONException e) {
            // Parse errors and null pointers are only logged, so a bad params string never reaches
            // the caller as an exception.
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }

    }

    @Override
    public String getLoginUid() {
        // No login state is kept in this class, so both login getters return null.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return PluginManager.getVersion();
    }

    @Override
    public String getUniSDKVersion() {
        return PluginManager.getVersion();
    }

    private static boolean isDebug() {
        return isConfigDebugLog() || isFileDebugLog();
    }

    private static boolean isConfigDebugLog() {
        return "1".equals(SdkMgr.getInst().getPropStr(NGPLUGIN_DEBUG_LOG));
    }

    /**
     * Debug is on only if a debug_log path exists under .data/ntUniSDK/ngplugin on mounted
     * external storage. Any exception while checking yields false.
     */
    private static boolean isFileDebugLog() {
        boolean debug = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + ".data" + File.separator
                        + "ntUniSDK" + File.separator
                        + "ngplugin" + File.separator
                        + "debug_log";
                File dataFile = new File(dataDir);
                debug = dataFile.exists();
            }
        } catch (Exception e) {
        }
        return debug;
    }
}
