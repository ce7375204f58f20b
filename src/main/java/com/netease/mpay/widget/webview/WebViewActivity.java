package com.netease.mpay.widget.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.AppConfig;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.ServerAddress;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.webview.js.Config;
import com.netease.mpay.widget.webview.js.Logging;
import com.netease.mpay.widget.webview.js.WebViewEx;
import com.netease.mpay.widget.webview.js.WebViewExListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A screen that shows one web page in a WebViewEx. The page reaches native code through the
 * bridge (only on the account server's host); subclasses override the bridge calls they answer.
 */
public abstract class WebViewActivity extends ActivityDelegate<IntentData> implements WebViewExListener {
    public static final String BRIDGE_VERSION = "1.8.0";

    protected WebViewEx webView;

    /**
     * What the page is shown with: the game's screen settings.
     */
    public static class WebViewConfig2 {
        public final MpayConfig config;

        public WebViewConfig2(MpayConfig config) {
            this.config = config;
        }

        Config toBridgeConfig(FragmentActivity activity) {
            ArrayList<String> hosts = new ArrayList<String>();
            hosts.add(Uri.parse(ServerAddress.getApiPrefix()).getHost());
            return new Config(SdkFeatureChecker.resolveLandscape(activity, config), BRIDGE_VERSION,
                    AppConfig.isLogEnabled, "android").setWhiteList(hosts);
        }
    }

    public WebViewActivity(FragmentActivity activity) {
        super(activity);
    }

    public abstract WebViewConfig2 createWebViewConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.setDebugLog(AppConfig.isLogEnabled);
        webView = new WebViewEx(activity);
        activity.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.regist(activity, createWebViewConfig().toBridgeConfig(activity), this);
    }

    /**
     * Opens the page a request describes (its URL with the request's params).
     */
    public void loadRequest(BaseRequest request) {
        webView.loadUrl(new ApiClient(activity, intentData.getGameId(), intentData.getUserType())
                .executeWeb(request).content);
    }

    /**
     * Asks the server for the page of a web link and opens it; a failure shows its reason and
     * goes to handleTaskError.
     */
    public void startTask(AppleLoginTask task) {
        task.setCallback(new TaskCallback<AlipayOrderResponse>() {
            @Override
            public void onSuccess(AlipayOrderResponse response) {
                if (webView != null && response != null && !TextUtils.isEmpty(response.data)) {
                    webView.loadUrl(response.data);
                }
            }

            @Override
            public void onFailure(TaskError error, String message) {
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                }
                handleTaskError(error);
            }
        }).execute();
    }

    public void handleTaskError(TaskCallback.TaskError taskError) {
        closeWindow();
    }

    /**
     * The bridge script is in place on the page.
     */
    public void onPageReady() {
    }

    public void onLoginSuccess() {
    }

    public void onWindowHidden() {
    }

    @Override
    public void onReady() {
        onPageReady();
    }

    /**
     * The page's login: the account server's login reply, which a login screen saves as the
     * game's account and returns; a reply that is not one is dropped.
     */
    @Override
    public void onUserLogin(String jsonArrayString) {
        if (intentData instanceof LoginIntent2) {
            LoginResponse response;
            try {
                response = LoginRequest.parseLogin(new JSONObject(jsonArrayString), null);
            } catch (JSONException e) {
                Logging.logStackTrace(e);
                return;
            }
            new AccountStorage(activity, intentData.getGameId()).accounts().saveAccount(new AccountRecord(response), intentData.getUserType(), true);
            ((LoginIntent2) intentData).returnLogin(activity, response.uid);
        }
        onLoginSuccess();
    }

    /** Closing the page returns to the screen that opened it (the flow goes on there). */
    @Override
    public void closeWindow() {
        new ErrorIntentHandler().sendResult(activity);
    }

    @Override
    public void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerify(String jsonArrayString) {
        closeWindow();
    }

    @Override
    public void onVerifyFailure(String jsonArrayString) {
        closeWindow();
    }

    @Override
    public void clientLog(String log) {
        Logging.log(log);
    }

    @Override
    public void alert(String dialog) {
        getDialog().show(dialog);
    }

    @Override
    public void saveToClipboard(String text) {
        ClipboardUtils.copyToClipboard(activity, text);
    }

    @Override
    public void changeNavigationTitle(String content) {
        setTitle(content);
    }

    /**
     * The back key goes back in the page's history; on the first page it closes the window.
     */
    @Override
    public boolean interceptBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWindow();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData activityResultData) {
        if (webView != null) {
            webView.uploadFiles(requestCode, data);
        }
    }

    /** Called as the host pauses: the page stays for a screen opened over it, and goes when the host finishes. */
    @Override
    public void onDestroy() {
        onWindowHidden();
        if (webView != null && activity.isFinishing()) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
