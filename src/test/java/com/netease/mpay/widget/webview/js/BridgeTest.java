package com.netease.mpay.widget.webview.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Activity activity;
    private WebViewEx webView;
    private WebChromeClient chrome;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebViewEx(activity);
        Config config = new Config(false, "1.8.0", false, "android")
                .setWhiteList(new ArrayList<>(Collections.singletonList("127.0.0.1")));
        webView.regist(activity, config, new WebViewExListener() {
            @Override
            public void onVerify(String json) {
                calls.add("verify " + json);
            }

            @Override
            public void onQrcodeLogin(String json, String jsonParam) {
                calls.add("qrcode " + json + " " + jsonParam);
            }

            @Override
            public void onPayFinished(int resultType) {
                calls.add("pay " + resultType);
            }
        });
        chrome = shadowOf(webView).getWebChromeClient();
    }

    private boolean alert(String url, String message) {
        return chrome.onJsAlert(webView, url, message, new JsResult(result -> { }));
    }

    @Test
    public void pageOnWhitelistedHostGetsScriptAndCallsNative() {
        assertTrue(BridgeWebChromeClient.isBridgeVersionSupported(activity));

        webView.loadUrl("http://127.0.0.1:8080/games/g/page");
        chrome.onProgressChanged(webView, 100);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("javascript:(function(){"));
        assertTrue(script.contains("var sdkConfig={\"is_landscape\":false,\"version_code\":\"1.8.0\""));
        assertFalse(script.contains("\n"));

        assertTrue(alert("http://127.0.0.1:8080/games/g/page",
                "NeteaseMpayJSBridge:{\"method\":\"onVerify\",\"args\":[{\"ticket\":\"t\"}]}"));
        assertTrue(alert("https://127.0.0.1/x",
                "NeteaseMpayJSBridge:{\"method\":\"onQrcodeLogin\",\"args\":[{\"a\":1},\"p\"]}"));
        assertTrue(alert("http://127.0.0.1/x", "NeteaseMpayJSBridge:{\"method\":\"onPayFinished\",\"args\":[2]}"));
        assertEquals(List.of("verify {\"ticket\":\"t\"}", "qrcode {\"a\":1} p", "pay 2"), calls);
    }

    @Test
    public void otherHostsPlainAlertsAndUnknownCallsAreNotHandled() {
        String verify = "NeteaseMpayJSBridge:{\"method\":\"onVerify\",\"args\":[\"x\"]}";
        assertTrue(alert("http://127.0.0.1.other.example/page", verify));
        assertTrue(alert("http://other.example/127.0.0.1", verify));
        assertTrue(alert("http://127.0.0.1/page", "hello"));
        assertTrue(alert("http://127.0.0.1/page", "NeteaseMpayJSBridge:{\"method\":\"format\",\"args\":[]}"));
        assertTrue(alert("http://127.0.0.1/page", "NeteaseMpayJSBridge:not json"));
        assertTrue(calls.isEmpty());

        webView.loadUrl("http://other.example/page");
        chrome.onProgressChanged(webView, 100);
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
    }
}
