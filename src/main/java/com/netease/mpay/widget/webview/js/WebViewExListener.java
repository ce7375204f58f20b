package com.netease.mpay.widget.webview.js;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Receives the bridge calls of the page and the page events of a WebViewEx. Every method does
 * nothing by default; the boolean and response hooks return false / null (not handled).
 */
public interface WebViewExListener {
    default void onReady() {
    }

    default void clientLog(String log) {
    }

    default void closeWindow() {
    }

    default void toast(String text) {
    }

    default void alert(String dialog) {
    }

    default void onUserLogin(String jsonArrayString) {
    }

    default void onQrcodeLogin(String json, String jsonParam) {
    }

    default void onUrsMobileLogin(String jsonArrayString) {
    }

    default void onVerify(String jsonArrayString) {
    }

    default void onVerifyFailure(String jsonArrayString) {
    }

    default void onTokenRefresh(String json) {
    }

    default void onRealnameVerify(String json) {
    }

    default void onVerifyRelatedMobile() {
    }

    default void onVerifyRelatedMobile(String json) {
    }

    default void onMobileChanged(String jsonArrayString) {
    }

    default void changeNavigationTitle(String content) {
    }

    default void jumpToMobileChangePage() {
    }

    default void onMobileBindRelatedAccount(String json) {
    }

    default void setBackButton(boolean param) {
    }

    default void onPayFinished(int resultType) {
    }

    default void onPayRedirect(int resultType) {
    }

    default void onError(int collectError) {
    }

    default void onYiDunAliveDetect(String json) {
    }

    default void onGLFaceDetect(String json) {
    }

    default void onLogout(String json) {
    }

    default void onUserLogout() {
    }

    default void onSignOneStepPay(String json) {
    }

    default void saveToClipboard(String className) {
    }

    default void saveImage(String imageJson) {
    }

    default void onProgressChanged(WebView view, int newProgress) {
    }

    default boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    default void onReceivedTitle(WebView view, String title) {
    }

    default WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    default WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    default void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    default boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    default boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    default void onPageFinished(WebView view, String url) {
    }

    default void onPageStarted(WebView view, String url, Bitmap favicon) {
    }
}
