package com.netease.mpay.deeplink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** M14: links from other apps reach MpayRouteActivity through the manifest and start their flows. */
public class DeepLinkTest extends MpayRunTest {
    private static final String APP_LINK = "neteasempay://applinks/com.netease.xyq";

    private static String gameAuthLink(String json) {
        return APP_LINK + "/unisdk/login/game_auth?data="
                + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** A web page asks to sign in with this device's account: the account is confirmed and welcomed back. */
    @Test
    public void webPageSignsInWithTheDeviceAccount() {
        run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_icon#3");
        String page = run("call OtherApp.open " + gameAuthLink(
                "{\"source_name\":\"Forum\",\"game_name\":\"xyq\",\"auth_type\":\"game_auth\"}"), "screen");
        assertTrue(page, page.contains("= com.netease.mpay.MpayRouteActivity"));
        assertTrue(page, page.contains("\"Log in to xyq with Forum\""));

        String done = run("tap netease_mpay__login", "screen");
        assertTrue(done, done.contains("welcome back to xyq"));
        String closed = run("tap OK", "screen");
        assertTrue(closed, closed.contains("activity com.netease.xyq.XyqActivity"));
    }

    /** A mail account signs a second page in; the login the game holds stays as it was. */
    @Test
    public void secondPageWithMailAccount() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        String login = run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive",
                "type netease_mpay__account_editor alice@example.com", "type netease_mpay__password secret1",
                "tap netease_mpay__login");
        assertTrue(login, login.contains("[game] loginDone code=0 uid=" + uid));
        String page = run("call OtherApp.open " + gameAuthLink(
                "{\"source_name\":\"Shop\",\"game_name\":\"xyq\",\"auth_type\":\"game_auth\"}"), "screen");
        assertTrue(page, page.contains("\"Log in to xyq with Shop\""));
        String done = run("tap netease_mpay__login", "screen");
        assertTrue(done, done.contains("welcome back to xyq"));
        assertFalse(done, done.contains("loginDone"));
    }

    /** Links the game does not take: another app's path, a page request that is no JSON, an unknown route. */
    @Test
    public void linksThatOpenNothing() {
        String other = run("call OtherApp.open neteasempay://applinks/com.example.other/unisdk/login/game_auth?data=e30");
        assertTrue(other, other.contains("= no activity opens"));

        String notJson = run("call OtherApp.open " + APP_LINK + "/unisdk/login/game_auth?data="
                + Base64.encodeToString("not json".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP), "screen");
        assertTrue(notJson, notJson.contains("= com.netease.mpay.MpayRouteActivity"));
        assertFalse(notJson, notJson.contains("MpayLoginActivity"));
        assertTrue(notJson, notJson.contains("activity com.netease.xyq.XyqActivity"));

        String unknown = run("call OtherApp.open " + APP_LINK + "/unisdk/pay/nothing", "screen");
        assertFalse(unknown, unknown.contains("MpayLoginActivity"));
        assertTrue(unknown, unknown.contains("activity com.netease.xyq.XyqActivity"));
    }
}
