package com.netease.ntunisdk.modules.api;

import android.content.Context;

import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes a caller's JSON call ({"methodId":...}) to a module by name. The module here is
 * "deviceInfo", there once init has given it a context.
 */
public final class ModulesManager {
    private static final String NO_MODULE = "{\"code\":20000,\"msg\":\"module is not exist!\"}";
    private static final ModulesManager INST = new ModulesManager();

    private volatile Context context;

    private ModulesManager() {
    }

    public static ModulesManager getInst() {
        return INST;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The module's answer, "" for a method it lacks or a call that is no JSON. */
    public String extendFunc(String source, String module, String json) {
        Context ctx = context;
        if (ctx == null || !"deviceInfo".equals(module)) {
            return NO_MODULE;
        }
        String methodId;
        try {
            methodId = new JSONObject(json).optString("methodId");
        } catch (JSONException e) {
            return "";
        }
        switch (methodId) {
            case "getTransId":
                return DeviceUtils.getTransid(ctx, false, false);
            case "getUDID":
                return DeviceUtils.getDeviceUDID(ctx, false, false);
            case "getNetworkType":
                return DeviceUtils.getNetworkType(ctx);
            case "getAppVersionName":
                return DeviceUtils.getAppVersionName(ctx);
            default:
                return "";
        }
    }
}
