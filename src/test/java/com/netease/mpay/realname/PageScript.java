package com.netease.mpay.realname;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Method;

/**
 * The script of the SDK's front web page (a page of the account server; pages' scripts do not run
 * under the host): `call PageScript.post MESSAGE` sends what the script's alert() would, `call
 * PageScript.lastScript` shows what the SDK last ran in the page. `call PageScript.allowCamera`: the person
 * has allowed the app the camera. On a page that takes no alert() (the H5 pay pages), the message goes to its
 * AndroidJSBridge.postMsgToNative. `call PageScript.go URL`: the page goes to URL as a link or a redirect does.
 */
public final class PageScript {
    private PageScript() {
    }

    private static String pageUrl;

    /** The page's script posts a message; the SDK's scripts run in the page (javascript: loads) leave its address as it was. */
    public static boolean post(String message) throws ReflectiveOperationException {
        WebView page = page();
        if (shadowOf(page).getWebChromeClient() == null) {
            Object bridge = shadowOf(page).getJavascriptInterface("AndroidJSBridge");
            if (bridge == null) {
                throw new IllegalStateException("the page has no script bridge");
            }
            Method postMsg = bridge.getClass().getMethod("postMsgToNative", String.class);
            postMsg.setAccessible(true);
            postMsg.invoke(bridge, message);
            return true;
        }
        if (!page.getUrl().startsWith("javascript:")) {
            pageUrl = page.getUrl();
        }
        return shadowOf(page).getWebChromeClient().onJsAlert(page, pageUrl, message, new JsResult(result -> { }));
    }

    /** The page's script goes to url (a link, a redirect): the web view's client may take it, else the page loads it. */
    public static boolean go(String url) {
        WebView page = page();
        if (shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
            return true;
        }
        page.loadUrl(url);
        return false;
    }

    public static String lastScript() {
        return shadowOf(page()).getLastLoadedUrl();
    }

    public static String allowCamera(Context context) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        return Manifest.permission.CAMERA;
    }

    private static WebView page() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            WebView found = find(activity.getWindow().getDecorView());
            if (found != null) {
                return found;
            }
        }
        throw new IllegalStateException("no web page in front");
    }

    /** The web view in a view tree, or null. */
    public static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
