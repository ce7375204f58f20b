package com.netease.mpay.paymanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.realname.PageScript;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The payment management page of the logged-in account, opened from the user center's "payment_manage" entry; back on it from a later page reloads it. */
public class PaymentManageTest extends MpayRunTest {


    @Test
    public void opensThePageOfTheAccountInPortrait() {
        String alice = server.addPasswordAccount("alice@example.com", "secret1");
        String bob = server.addPasswordAccount("bob@example.com", "secret2");
        run("call MailLogin.login alice@example.com secret1", "sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Payment settings");
        WebView page = PageScript.find(harness.top().getWindow().getDecorView());
        assertEquals(server.getUrl() + "/mpay/web/xyq/outgoing/payment_manage?user=" + alice, shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, harness.top().getRequestedOrientation());

        ShadowWebView web = shadowOf(page);
        String manage = web.getLastLoadedUrl();
        String cards = server.getUrl() + "/mpay/web/xyq/outgoing/cards";
        web.pushEntryToHistory(manage);
        web.getWebViewClient().onPageStarted(page, manage, null);
        web.pushEntryToHistory(cards);
        web.getWebViewClient().onPageStarted(page, cards, null);
        run("back");
        web.getWebViewClient().onPageStarted(page, manage, null);
        assertEquals(1, web.getReloadInvocations());

        String back = run("back", "screen", "tap netease_mpay__title_close");
        assertTrue(back, back.contains("\"User center\"") && back.contains("#netease_mpay__entry_name \"Link mobile\""));
        run("call NgVideoDevice.idle 3000", "call MailLogin.login bob@example.com secret2",
                "sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Payment settings");
        page = PageScript.find(harness.top().getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/payment_manage?user=" + bob));
    }

    @Test
    public void expiredLoginGetsNoPage() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1", "sdk extend {\"methodId\":\"showUCDynamicEntry\"}");
        server.addAccount(uid);
        String out = run("tap Payment settings", "screen");
        assertTrue(out, out.contains("#netease_mpay__alert_message \"Your login has expired. Please log in again.\""));
        WebView page = PageScript.find(harness.top().getWindow().getDecorView());
        assertTrue(page == null || shadowOf(page).getLastLoadedUrl() == null);
    }
}
