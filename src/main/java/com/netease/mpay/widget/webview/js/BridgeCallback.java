package com.netease.mpay.widget.webview.js;

import java.util.ArrayList;

/**
 * The calls a whitelisted page makes through the bridge script, as InjectedBridgeApi decodes them.
 */
public interface BridgeCallback {
    void onReady();

    void openExternalUrl(String url);

    void setInterceptUrls(ArrayList<String> urlList);

    void clientLog(String log);

    void closeWindow();

    void toast(String text);

    void alert(String dialog);

    void onUserLogin(String jsonArrayString);

    void onQrcodeLogin(String json, String jsonParam);

    void onUrsMobileLogin(String jsonArrayString);

    void onVerify(String jsonArrayString);

    void onVerifyFailure(String jsonArrayString);

    void onTokenRefresh(String json);

    void onRealnameVerify(String json);

    void onVerifyRelatedMobile();

    void onVerifyRelatedMobile(String json);

    void onMobileChanged(String jsonArrayString);

    void changeNavigationTitle(String content);

    void jumpToMobileChangePage();

    void onMobileBindRelatedAccount(String json);

    void setBackButton(boolean param);

    void onPayFinished(int resultType);

    void onPayRedirect(int resultType);

    void onError(int collectError);

    void onYiDunAliveDetect(String json);

    void onGLFaceDetect(String json);

    void onLogout(String json);

    void onUserLogout();

    void onSignOneStepPay(String json);

    void saveToClipboard(String className);

    void saveImage(String imageJson);
}
