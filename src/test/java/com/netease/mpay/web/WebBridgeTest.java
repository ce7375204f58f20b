package com.netease.mpay.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.realname.PageScript;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** A web page of the user center talks to the SDK through the JS bridge (the page's alert() messages). */
public class WebBridgeTest extends MpayRunTest {
    @Test
    public void pageMessagesReachTheSdk() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call MailLogin.login alice@example.com secret1", "screen",
                "sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "screen", "tap Forum", "screen");
        assertTrue(out, out.contains("WebViewEx"));
        WebView page = PageScript.find(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .iterator().next().getWindow().getDecorView());
        String url = server.getUrl() + "/mpay/games/xyq/forum";

        assertTrue(alert(page, url, "hello"));
        assertTrue(alert(page, url, "NeteaseMpayJSBridge:{\"method\":\"toast\",\"args\":[\"Saved\"]}"));
        out = run("screen");
        assertTrue(out, out.contains("[toast] Saved"));

        assertTrue(alert(page, url, "NeteaseMpayJSBridge:{\"method\":\"closeWindow\"}"));
        assertTrue(((Activity) page.getContext()).isFinishing());
        run("screen");
        out = run("screen");
        assertFalse(out, out.contains("WebViewEx"));
        assertTrue(out, out.contains("\"Payment settings\""));
    }

    private static boolean alert(WebView page, String url, String message) {
        boolean handled = Shadows.shadowOf(page).getWebChromeClient().onJsAlert(page, url, message, new JsResult(result -> { }));
        ShadowLooper.idleMainLooper();
        return handled;
    }

}
