package com.netease.mpay.aas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.mpay.MpayRunTest;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** M27 and U4: the game's anti-addiction extend functions against the play-time server, and the forced quit. */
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
