package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.server.response.LoginChannel;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The logins that hand over to another app on the phone (or a web page), from the start:
 * two people in turn, then one who changes their mind.
 */
public class AppHandOverLoginTest extends MpayRunTest {
    private static final String DASHEN_ANSWER = "call OtherApp.open neteasempay://applinks/com.netease.xyq/login/dashen?action=finishlogin&code=";

    /** The game's SDK settings and the channels' looks are kept for the process; each test starts with none. */
    @Before
    public void forgetChannels() throws ReflectiveOperationException {
        forgetStatic(SdkFeatureChecker.class, "configValues");
        forgetStatic(LoginChannel.class, "channelCache");
        forgetApiCalls();
    }

    /** The login screen's "more" list: the first time with the rules agreed, later past the saved account. */
    private String openMore(boolean first) {
        if (first) {
            return run("sdk login", "tap netease_mpay__login_type_name#4", "tap netease_mpay__login_rule_unchecked", "screen");
        }
        return run("sdk logout", "sdk login", "tap netease_mpay__login_with_other", "tap netease_mpay__login_type_name#4",
                "tap netease_mpay__login_rule_unchecked", "screen");
    }

    /** The channel is left out of the list until its app is on the phone, then offered; the list is left open. */
    private void offeredOnceInstalled(String channel, String packageName) throws ReflectiveOperationException {
        String without = openMore(true);
        assertTrue(without, without.contains("netease_mpay__channel_list") && !without.contains("\"" + channel + "\""));
        run("tap netease_mpay__login_close");
        forgetStatic(LoginChannel.class, "channelCache");
        run("call PhoneApps.install " + packageName);
        String with = openMore(true);
        assertTrue(with, with.contains("\"" + channel + "\""));
    }

    /** Two people log in through the channel's app in turn and are two users; the list is open again after. The first's uid. */
    private String twoPeople(String channel, String first, String second) {
        String firstUid = loginUid(run("tap " + channel, "type edit " + first, "tap Allow"));
        openMore(false);
        String secondUid = loginUid(run("tap " + channel, "type edit " + second, "tap Allow"));
        assertNotEquals(firstUid, secondUid);
        openMore(false);
        return firstUid;
    }

    /**
     * Yixin: offered once its app is on the phone (the game set up its app id); the app's answer
     * comes back through the game's yxapi screen. The same Yixin account is the same user; a
     * cancel in the app leaves a message.
     */
    @Test
    public void yixinAppLogin() throws ReflectiveOperationException {
        run("call SdkFeatureChecker.putConfigValue 19 yxapp1");
        offeredOnceInstalled("Yixin", "im.yixin");
        String carol = twoPeople("Yixin", "carol", "dave");
        String cancelled = run("tap Yixin", "tap Cancel", "call NgVideoDevice.idle 1000", "screen");
        assertTrue(cancelled, cancelled.contains("\"cancelled\"") && !cancelled.contains("loginDone"));
        openMore(false);
        assertEquals(carol, loginUid(run("tap Yixin", "type edit carol", "tap Allow")));
    }

    /**
     * MoWang: offered once the Mostone app is on the phone; its SDK hands back the app's code,
     * which the server exchanges. A cancel in the app tells the game no one logged in.
     */
    @Test
    public void moWangAppLogin() throws ReflectiveOperationException {
        run("call SdkFeatureChecker.putConfigValue 23 mwapp1");
        offeredOnceInstalled("MoWang", "com.mostone.app");
        twoPeople("MoWang", "bob", "erin");
        String cancelled = run("tap MoWang", "tap Cancel", "call NgVideoDevice.idle 2000", "screen");
        assertTrue(cancelled, cancelled.contains("[game] loginDone code=1") && !cancelled.contains("code=0"));
    }

    /**
     * DaShen: offered when an app opens its links; the server's code goes to the DaShen app, whose
     * confirmation comes back as a link to the game. A refusal there offers a retry, or back to
     * the game.
     */
    @Test
    public void daShenAppLogin() throws ReflectiveOperationException {
        offeredOnceInstalled("DaShen", "com.netease.dashen neteaseglauthlogin://applinks");
        String first = loginUid(run("tap DaShen", DASHEN_ANSWER + 1));

        openMore(false);
        String second = loginUid(run("tap DaShen", DASHEN_ANSWER + 1));
        assertNotEquals(first, second);

        openMore(false);
        String refused = run("tap DaShen", DASHEN_ANSWER + 0, "call NgVideoDevice.idle 1000", "screen");
        assertTrue(refused, refused.contains("\"not confirmed\"") && !refused.contains("loginDone"));
        String back = run("tap netease_mpay__alert_negative");
        assertTrue(back, back.contains("[game] loginDone code=1") && !back.contains("code=0"));
    }

    /** An authorization cancelled in its app leaves no state behind for DaShen's answer, which sends none. */
    @Test
    public void daShenLoginAfterCancelledAuthorization() throws ReflectiveOperationException {
        run("call SdkFeatureChecker.putConfigValue 19 yxapp1", "call PhoneApps.install im.yixin",
                "call PhoneApps.install com.netease.dashen neteaseglauthlogin://applinks");
        openMore(true);
        String cancelled = run("tap Yixin", "tap Cancel", "call NgVideoDevice.idle 1000", "tap netease_mpay__alert_negative");
        assertTrue(cancelled, cancelled.contains("[game] loginDone code=1"));
        openMore(true);
        loginUid(run("tap DaShen", DASHEN_ANSWER + 1));
    }

    /**
     * DouYin: the game SDK's authorization opens the Douyin app (without it the login cannot start);
     * the app's code logs that Douyin account in. A cancel there goes back to the list. The game may
     * also ask for a code alone (credentials), which the app grants or refuses.
     */
    @Test
    public void douYinAppLogin() {
        openMore(true);
        String missing = run("tap Douyin", "call NgVideoDevice.idle 500", "screen");
        assertTrue(missing, missing.contains("netease_mpay__channel_list") && !missing.contains("loginDone"));

        run("call PhoneApps.install com.ss.android.ugc.aweme");
        String jack = twoPeople("Douyin", "jack", "kate");
        String cancelled = run("tap Douyin", "tap Cancel", "call NgVideoDevice.idle 500", "screen");
        assertTrue(cancelled, cancelled.contains("netease_mpay__channel_list") && !cancelled.contains("loginDone"));
        assertEquals(jack, loginUid(run("tap Douyin", "type edit jack", "tap Allow")));

        PrintStream systemOut = System.out;
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        System.setOut(new PrintStream(answers, true));
        try {
            run("call ThirdPartyCredentials.request 21", "type edit kate", "tap Allow",
                    "call ThirdPartyCredentials.request 21", "tap Cancel");
        } finally {
            System.setOut(systemOut);
        }
        assertTrue(answers.toString(), answers.toString().contains("[credentials] {code=kate}")
                && answers.toString().contains("[credentials] failed: UNKNOWN_ERR"));
    }

    /**
     * A web login page (Apple, KK, NetEase account): the page sends the account to the account
     * server and hands its login reply to the SDK through the bridge; the same account is the
     * same user. Closing the page goes back to the list without a login.
     */
    private void webPageLogin(String channel) {
        openMore(true);
        String frank = loginUid(run("tap " + channel, "call WebPage.signIn frank"));

        openMore(false);
        String gina = loginUid(run("tap " + channel, "call WebPage.signIn gina"));
        assertNotEquals(frank, gina);

        openMore(false);
        String closed = run("tap " + channel, "back", "screen");
        assertTrue(closed, closed.contains("netease_mpay__channel_list") && !closed.contains("loginDone"));
        assertEquals(frank, loginUid(run("tap " + channel, "call WebPage.signIn frank")));
    }

    @Test
    public void appleWebLogin() {
        webPageLogin("Apple");
    }

    @Test
    public void kkWebLogin() {
        webPageLogin("KK");
    }

    @Test
    public void ursOAuthWebLogin() {
        webPageLogin("'NetEase account'");
    }

    /**
     * Google: without Play services the sign-in says so; with them their sign-in screen hands back
     * the account's server auth code, which the server logs in. A cancel there says so too.
     */
    @Test
    public void googleSignIn() {
        openMore(true);
        String missing = run("tap Google", "screen");
        assertTrue(missing, missing.contains("[toast] Google services are not available") && !missing.contains("loginDone"));

        run("call PhoneApps.install com.google.android.gms");
        twoPeople("Google", "hank", "ivy");
        String cancelled = run("tap Google", "tap Cancel", "screen");
        assertTrue(cancelled, cancelled.contains("[toast] Google sign-in was cancelled") && !cancelled.contains("loginDone"));
    }
}
