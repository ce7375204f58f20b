package com.netease.mpay.widget.webview.js;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Decodes the calls the bridge script sends through alert(): a message
 * {@code NeteaseMpayJSBridge:{"method":NAME,"args":[...]}} calls the BridgeCallback method NAME. A
 * String argument is passed as given, an object or array as its JSON text.
 */
public class InjectedBridgeApi {
    static final String PREFIX = "NeteaseMpayJSBridge:";

    private final Activity activity;
    private final Config config;
    private final BridgeCallback callback;

    public InjectedBridgeApi(Activity activity, Config config, BridgeCallback callback) {
        this.activity = activity;
        this.config = config;
        this.callback = callback;
    }

    /**
     * The page's view of the SDK settings, put in place of the script's sdk_config_template.
     */
    public String getSdkConfig() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("is_landscape", config.isLandscape);
            jo.put("version_code", config.versionCode);
            jo.put("debug", config.debug);
            jo.put("app_type", config.appType);
            jo.put("upload_file", config.uploadFile.enabled);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
        }
        return jo.toString();
    }

    /**
     * True when message is a bridge call with a known method; the call runs on the UI thread.
     */
    public boolean dispatch(String message) {
        if (message == null || !message.startsWith(PREFIX) || callback == null) {
            return false;
        }
        final String method;
        final JSONArray args;
        try {
            JSONObject jo = new JSONObject(message.substring(PREFIX.length()));
            method = jo.getString("method");
            args = jo.optJSONArray("args") != null ? jo.optJSONArray("args") : new JSONArray();
        } catch (JSONException e) {
            Logging.logStackTrace(e);
            return false;
        }
        Logging.log("bridge call: " + method);
        final Runnable call = toCall(method, args);
        if (call == null) {
            return false;
        }
        activity.runOnUiThread(call);
        return true;
    }

    private static String str(JSONArray args, int i) {
        Object o = args.opt(i);
        return o == null || o == JSONObject.NULL ? null : o.toString();
    }

    private Runnable toCall(String method, final JSONArray args) {
        final String a = str(args, 0);
        switch (method) {
            case "onReady":
                return () -> callback.onReady();
            case "openExternalUrl":
                return () -> callback.openExternalUrl(a);
            case "setInterceptUrls":
                return () -> {
                    JSONArray list = args.optJSONArray(0);
                    ArrayList<String> urls = null;
                    if (list != null) {
                        urls = new ArrayList<String>();
                        for (int i = 0; i < list.length(); i++) {
                            urls.add(list.optString(i));
                        }
                    }
                    callback.setInterceptUrls(urls);
                };
            case "clientLog":
                return () -> callback.clientLog(a);
            case "closeWindow":
                return () -> callback.closeWindow();
            case "toast":
                return () -> callback.toast(a);
            case "alert":
                return () -> callback.alert(a);
            case "onUserLogin":
                return () -> callback.onUserLogin(a);
            case "onQrcodeLogin":
                return () -> callback.onQrcodeLogin(a, str(args, 1));
            case "onUrsMobileLogin":
                return () -> callback.onUrsMobileLogin(a);
            case "onVerify":
                return () -> callback.onVerify(a);
            case "onVerifyFailure":
                return () -> callback.onVerifyFailure(a);
            case "onTokenRefresh":
                return () -> callback.onTokenRefresh(a);
            case "onRealnameVerify":
                return () -> callback.onRealnameVerify(a);
            case "onVerifyRelatedMobile":
                return () -> {
                    if (args.length() == 0) {
                        callback.onVerifyRelatedMobile();
                    } else {
                        callback.onVerifyRelatedMobile(a);
                    }
                };
            case "onMobileChanged":
                return () -> callback.onMobileChanged(a);
            case "changeNavigationTitle":
                return () -> callback.changeNavigationTitle(a);
            case "jumpToMobileChangePage":
                return () -> callback.jumpToMobileChangePage();
            case "onMobileBindRelatedAccount":
                return () -> callback.onMobileBindRelatedAccount(a);
            case "setBackButton":
                return () -> callback.setBackButton(args.optBoolean(0));
            case "onPayFinished":
                return () -> callback.onPayFinished(args.optInt(0));
            case "onPayRedirect":
                return () -> callback.onPayRedirect(args.optInt(0));
            case "onError":
                return () -> callback.onError(args.optInt(0));
            case "onYiDunAliveDetect":
                return () -> callback.onYiDunAliveDetect(a);
            case "onGLFaceDetect":
                return () -> callback.onGLFaceDetect(a);
            case "onLogout":
                return () -> callback.onLogout(a);
            case "onUserLogout":
                return () -> callback.onUserLogout();
            case "onSignOneStepPay":
                return () -> callback.onSignOneStepPay(a);
            case "saveToClipboard":
                return () -> callback.saveToClipboard(a);
            case "saveImage":
                return () -> callback.saveImage(a);
            default:
                return null;
        }
    }
}
