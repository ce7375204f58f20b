package com.netease.mpay.server.response;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.server.CheckstandFlags;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways an auto-renewal can be signed for an order, and the one the server preselects.
 */
public class SignMethodsResp {
    public List<SignMethod> signMethods = new ArrayList<>();
    public String defaultMethodId;

    public SignMethodsResp(JSONObject json) {
        JSONArray array = json.optJSONArray("sign_methods");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject method = array.optJSONObject(i);
            if (method != null) {
                signMethods.add(new SignMethod(method));
            }
        }
        defaultMethodId = OrderInit.optString(json, "default_method");
    }

    public SignMethod findById(String id) {
        for (SignMethod method : signMethods) {
            if (method.id != null && method.id.equals(id)) {
                return method;
            }
        }
        return null;
    }

    /** The preselected method when its app is on this device, else the first one whose app is; null if none is. */
    public SignMethod getDefault(Context context) {
        SignMethod preset = findById(defaultMethodId);
        if (preset != null && preset.isUsable(context)) {
            return preset;
        }
        for (SignMethod method : signMethods) {
            if (method.isUsable(context)) {
                return method;
            }
        }
        return null;
    }

    /** One way to sign: on a web page or by a QR code, in the app of packageName when one is named. */
    public static class SignMethod {
        public String id;
        public String name;
        public String packageName;
        public String iconUrl;
        public CheckstandFlags.SignType signType;

        public SignMethod(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            packageName = OrderInit.optString(json, "package_name");
            iconUrl = OrderInit.optString(json, "icon_url");
            signType = "qr_code".equals(json.optString("sign_type")) ? CheckstandFlags.SignType.QR_CODE
                    : CheckstandFlags.SignType.URL;
        }

        boolean isUsable(Context context) {
            return TextUtils.isEmpty(packageName) || AppInstallChecker.isAppInstalled(context, packageName);
        }
    }
}
