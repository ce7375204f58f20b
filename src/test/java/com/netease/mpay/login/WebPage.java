package com.netease.mpay.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.netease.mpay.realname.PageScript;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The sign-in page a web login screen shows, whose script Robolectric's web view does not run:
 * `call WebPage.signIn ACCOUNT` sends the page's form (the account) to the server the page came
 * from and, as the page's script does, hands the login reply to the SDK through the bridge
 * (onUserLogin); a refused form returns the server's reason.
 */
public final class WebPage {
    private WebPage() {
    }

    public static String signIn(Activity activity, String account) throws IOException, JSONException {
        WebView page = PageScript.find(activity.getWindow().getDecorView());
        if (page == null) {
            return "no page on the screen";
        }
        String url = shadowOf(page).getLastLoadedUrl() + "&account=" + URLEncoder.encode(account, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        boolean ok = connection.getResponseCode() < 400;
        String reply;
        try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (!ok) {
            return reply;
        }
        String message = "NeteaseMpayJSBridge:" + new JSONObject().put("method", "onUserLogin")
                .put("args", new JSONArray().put(new JSONObject(reply)));
        return String.valueOf(shadowOf(page).getWebChromeClient().onJsAlert(page, url, message, new JsResult(result -> { })));
    }

}
