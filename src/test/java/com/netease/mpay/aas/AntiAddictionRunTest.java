package com.netease.mpay.aas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.mpay.MpayRunTest;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The game's anti-addiction extend functions against the play-time server, and the forced quit. */
public class AntiAddictionRunTest extends MpayRunTest {
    @After
    public void stopAasServer() {
        AasServe.running.stop();
    }

    private String enterGame() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call AasServe.start", "sdk prop JF_LOGIN_AAS_VERSION v3", "call MailLogin.login alice@example.com secret1", "screen",
                "sdk extend {\"methodId\":\"getUrsLoginTicket\"}");
        return uid;
    }

    /**
     * The game's login through the SDK's screens (they open and close over the game), then the
     * setup lines, then its role enters with a day's allowance; returns what the enter printed.
     */
    private String enterAfterLoginScreens(long allowance, String... setup) {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        String login = "{\"aid\":\"7\",\"sdkuid\":\"" + uid + "\",\"username\":\"alice@example.com\"}";
        run("call AasServe.start", "sdk prop JF_LOGIN_AAS_VERSION v3", "sdk login", "tap netease_mpay__login_type_icon#2",
                "tap netease_mpay__alert_positive", "type netease_mpay__account_editor alice@example.com",
                "type netease_mpay__password secret1", "tap netease_mpay__login");
        run(setup);
        return run("call AasServe.allow " + uid + " " + allowance, "sdk prop CLIENT_LOGIN_SN sn1",
                "sdk prop UNISDK_LOGIN_JSON " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "sdk prop USERINFO_UID r1", "sdk extend {\"methodId\":\"roleEnter\"}", "screen",
                "sdk extend {\"methodId\":\"queryAASLeftTime\"}");
    }

    @Test
    public void roleAfterTheLoginScreensIsTimed() {
        String out = enterAfterLoginScreens(600);
        assertTrue(out, out.matches("(?s).*extendFuncCall \\{[^}]*\"methodId\":\"onAASLeftTime\"[^}]*\"leftTime\":600}.*"));
        assertTrue(out, out.contains("{\"methodId\":\"queryAASLeftTime\",\"result\":\"{\\\"leftTime\\\":600,"));
        out = run("sdk extend {\"methodId\":\"checkRealnameWithSn\",\"clientLoginSn\":\"sn1\",\"aid\":7,\"sdkUid\":\"user1\",\"roleId\":\"r1\"}",
                "call NgVideoDevice.idle 500");
        assertTrue(out, out.contains("[game] extendFuncCall {\"methodId\":\"checkRealnameWithSnCallback\",\"result\":{\"code\":0}}"));
    }

    @Test
    public void usedUpPlayTimeAfterTheLoginScreensIsShown() {
        String out = enterAfterLoginScreens(0);
        assertTrue(out, out.contains("\"Your play time for today is used up.\""));
        assertTrue(out, out.matches("(?s).*extendFuncCall \\{[^}]*\"methodId\":\"onAASLeftTime\"[^}]*\"leftTime\":0}.*"));
        assertTrue(out, out.contains("{\"methodId\":\"queryAASLeftTime\",\"result\":\"{\\\"leftTime\\\":0,"));
        out = run("tap button2", "screen");
        assertTrue(out, out.contains("[game] extendFuncCall {\"methodId\":\"onAasExitGame\"}"));
    }

    /** The used-up dialog's real-name way: once verified, the game's REAL_NAME_VERIFIED says so (2). */
    @Test
    public void realNameFromTheUsedUpDialogIsKeptForTheGame() {
        enterAfterLoginScreens(0);
        String out = run("tap button1", "type netease_mpay__realname_native_name 'Li Lei'",
                "type netease_mpay__realname_native_id 110101199001011234", "tap netease_mpay__realname_native_submit",
                "sdk prop REAL_NAME_VERIFIED");
        assertTrue(out, out.endsWith("= 2\n"));
    }

    /** A game that shows its own alert is told when the time runs out during play, and shows the alert when it asks. */
    @Test
    public void gameWithItsOwnAlertIsToldOfTheTimeout() {
        enterAfterLoginScreens(600, "sdk prop DISABLE_AUTO_TIMEOUT_ALERT 1", "call AasServe.interval 1");
        String out = run("call AasServe.allow user1 0", "call NgVideoDevice.idle 2500", "screen");
        assertTrue(out, out.contains("[game] extendFuncCall {\"methodId\":\"onReachAASTimeout\"}"));
        assertFalse(out, out.contains("used up"));
        out = run("sdk extend {\"methodId\":\"showAasTimeoutAlert\"}", "screen");
        assertTrue(out, out.contains("\"Your play time for today is used up.\""));
    }

    @Test
    public void usedUpPlayTimeQuitsTheGame() {
        String uid = enterGame();
        String login = "{\"aid\":\"7\",\"sdkuid\":\"" + uid + "\",\"username\":\"alice@example.com\"}";
        String out = run("call AasServe.allow " + uid + " 0", "sdk prop CLIENT_LOGIN_SN sn1",
                "sdk prop UNISDK_LOGIN_JSON " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "sdk prop USERINFO_UID r1", "sdk extend {\"methodId\":\"roleEnter\"}", "screen");
        assertTrue(out, out.contains("\"Your play time for today is used up.\""));
        assertFalse(out, out.contains("onAasExitGame"));

        out = run("tap button2", "screen", "sdk extend {\"methodId\":\"getUrsLoginTicket\"}");
        assertTrue(out, out.contains("[game] extendFuncCall {\"methodId\":\"onAasExitGame\"}"));
        assertTrue(out, out.matches("(?s).*\"methodId\":\"getUrsLoginTicket\",\"errCode\":[1-9].*"));
    }

    @Test
    public void unverifiedRoleIsAskedForItsRealName() {
        String uid = enterGame();
        String out = run("call AasServe.realname " + uid + " 0",
                "sdk extend {\"methodId\":\"checkRealnameWithSn\",\"clientLoginSn\":\"sn1\",\"aid\":7,\"sdkUid\":\"" + uid + "\",\"roleId\":\"r1\"}",
                "screen", "tap button1", "screen", "tap button1", "screen");
        assertTrue(out, out.contains("\"Please verify your real name first.\""));
        assertTrue(out, out.contains("EditText #netease_mpay__realname_native_name"));
    }
}
