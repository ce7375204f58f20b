/*
 * Injects a JavaScript bridge, read from a bundled asset, into pages shown in a WebView, and turns
 * the pages' alert() calls into bridge calls. On each progress update the inner injector decides
 * whether a new page has just finished loading. If so, and the page URL passes the config
 * whitelist, the asset is read, its SDK config placeholder is filled from the bridge API, and the
 * script is evaluated in the page. Pages answer back through alert messages, which reach the
 * shared InjectedBridgeApi only for whitelisted URLs. A static check reads the same asset to see
 * whether it declares the version this code expects.
 */
package com.netease.mpay.widget.webview.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class BridgeWebChromeClient extends AdvancedWebChromeClient {
    private Activity activity;
    private Config config;
    private InjectedBridgeApi bridgeApi;

    private BridgeInjector bridgeInjector = new BridgeInjector();

    /**
     * Returns true only when the first asset line containing "version_code" parses as a JSON
     * object whose version_code equals "1.8.0". Reading stops after that first matching line, so a
     * line {"version_code":"1.7.0"} gives false even if a later line would match. A missing asset,
     * no matching line, or a read or parse error also gives false.
     */
    public static boolean isBridgeVersionSupported(Activity activity) {
        boolean ret = false;
        try {
            InputStream is = activity.getAssets().open(
                    "netease_mpay_webview_js/netease_mpay__bridge.data");
            InputStreamReader ird = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(ird);
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (!line.contains("version_code")) {
                    continue;
                }
                // The whole trimmed line must be a JSON object; a script line that merely mentions
                // the key throws here, and the catch then returns false.
                JSONObject jo = new JSONObject(line.trim());
                String value = jo.optString("version_code");
                if (!TextUtils.isEmpty(value)) {
                    if (TextUtils.equals(value, "1.8.0")) {
                        ret = true;
                    }
                }
                break;
            }
            is.close();

        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        return ret;
    }

    /**
     * Static accessors that let the inner BridgeInjector reach the outer client's fields.
     */
    public static Activity getActivity(BridgeWebChromeClient bridgeWebChromeClient) {
        return bridgeWebChromeClient.activity;
    }

    public static InjectedBridgeApi getBridgeApi(BridgeWebChromeClient client) {
        return client.bridgeApi;
    }

    /**
     * One bridge API per client, shared by script injection (for the SDK config) and by alert
     * dispatch.
     */
    public BridgeWebChromeClient(Activity activity, Config config, BridgeCallback callback) {
        this.activity = activity;
        this.config = config;
        this.bridgeApi = new InjectedBridgeApi(activity, config, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (view == null) {
            return;
        }

        // checkPageReady runs first and updates lastUrl, so the whitelist is checked against the
        // page that just loaded; it runs on every update even when no injection follows.
        if (bridgeInjector.checkPageReady(view, newProgress)
                && config.checkWhiteList(bridgeInjector.lastUrl)) {
            bridgeInjector.injectBridgeScript(view);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // Always returns true, so the WebView never shows its own dialog. The JsResult is
        // confirmed only when the URL is whitelisted and dispatch accepts the message; otherwise
        // it is cancelled, so the page's alert() call still returns.
        boolean ret = false;
        if (config.checkWhiteList(url)) {
            ret = bridgeApi.dispatch(message);
        }
        if (ret) {
            result.confirm();
        } else {
            result.cancel();
        }
        return true;
    }

    /**
     * Tracks page loads for one client, so the bridge is injected once per completed load rather
     * than on every progress event.
     */
    public class BridgeInjector {
        // Set when a page starts (re)loading, cleared once the bridge has been injected
        boolean init = false;
        // Judge the page change according to this
        String lastUrl = null;

        // Injects the bridge script into the loaded page
        public void injectBridgeScript(WebView webView) {
            InputStream is = null;
            InputStreamReader ird;
            StringBuilder javaStrBuilder = new StringBuilder();
            try {
                is = getActivity(BridgeWebChromeClient.this)
                        .getAssets()
                        .open("netease_mpay_webview_js/netease_mpay__bridge.data");
                ird = new InputStreamReader(is);
                BufferedReader b = new BufferedReader(ird);
                String line = null;
                // Lines are appended with no separator between them, so the asset's script must
                // not rely on line breaks.
                while ((line = b.readLine()) != null) {
                    if (line.contains("sdk_config_template")) {
                        // String.replace swaps every occurrence on the line for the current SDK
                        // config string from the shared bridge API.
                        line = line.replace(
                                "sdk_config_template",
                                getBridgeApi(BridgeWebChromeClient.this).getSdkConfig());
                    }
                    javaStrBuilder.append(line);
                }
                is.close();
            } catch (Exception e) {
                Logging.logStackTrace(e);
            }

            // The joined asset text is run as one javascript: URL; the null callback discards its
            // result.
            String xMailScript = "javascript:" + javaStrBuilder.toString();
            webView.evaluateJavascript(xMailScript, null);
        }

        // Check if web pages can be injected
        public boolean checkPageReady(WebView webView, int progress) {
            // Judging the page change according to the change of URL
            String currentUrl = webView.getUrl();
            // A URL change marks a new page even when progress never drops to 25 or below.
            // Example: progress 10 sets init, 60 does nothing, 100 returns true and clears init,
            // and a second 100 for the same URL returns false.
            if (!TextUtils.equals(lastUrl, currentUrl)) {
                init = true;
                lastUrl = currentUrl;
            }
            if (progress <= 25) {
                // Low progress means a load has (re)started
                init = true;
            } else if (init && progress >= 100) {
                // progress==100 when the page loading is complete
                init = false;
                return true;
            }
            return false;
        }

    }
}
