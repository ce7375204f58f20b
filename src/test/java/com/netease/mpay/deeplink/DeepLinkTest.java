package com.netease.mpay.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Links from other apps reach MpayRouteActivity through the manifest and start their flows. */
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
        assertTrue(done, done.contains("\"Guest user1, welcome back to xyq\""));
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
        assertTrue(done, done.contains("\"alice, welcome back to xyq\""));
        assertFalse(done, done.contains("loginDone"));
    }

    /** The DaShen app comes back with its answer: the screen that waits for it hears a code or an error. */
    @Test
    public void dashenAnswerReachesTheWaitingScreen() {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("com.netease.mpay.auth.DaShenAuthBroadCast"));

        run("call OtherApp.open " + APP_LINK + "/login/dashen?action=finishlogin&code=1");
        run("call OtherApp.open " + APP_LINK + "/login/dashen?action=finishlogin&code=0");
        run("call OtherApp.open " + APP_LINK + "/login/dashen?action=finishlogin");
        assertEquals(3, heard.size());
        assertEquals("1", heard.get(0).getStringExtra("code"));
        assertNull(heard.get(0).getStringExtra("error"));
        assertNull(heard.get(1).getStringExtra("code"));
        assertNotNull(heard.get(1).getStringExtra("error"));
        assertNotNull(heard.get(2).getStringExtra("error"));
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
