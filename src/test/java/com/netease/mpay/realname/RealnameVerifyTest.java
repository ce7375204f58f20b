package com.netease.mpay.realname;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** The game's realnameVerify opens the native real-name screen for an unverified account. */
public class RealnameVerifyTest extends MpayRunTest {
    private static final String VERIFY = "sdk extend {\"methodId\":\"realnameVerify\"}";

    @Test
    public void identityFormVerifiesTheAccountOnce() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call MailLogin.login alice@example.com secret1", "screen",
                "sdk extend {\"methodId\":\"realnameVerify\",\"message\":\"Verify to play on.\"}", "screen",
                "tap netease_mpay__realname_native_submit", "screen", "tap netease_mpay__alert_positive");
        assertTrue(out, out.contains("[start] com.netease.mpay.login.activity.MpayLoginActivity"));
        assertTrue(out, out.contains("\"Verify to play on.\""));
        assertTrue(out, out.contains("EditText #netease_mpay__realname_native_name"));
        assertTrue(out, out.contains("Please enter your name and ID number."));

        out = run("type netease_mpay__realname_native_name 'Li Lei'", "type netease_mpay__realname_native_id 1101011990",
                "tap netease_mpay__realname_native_submit", "screen", "tap netease_mpay__alert_positive");
        assertTrue(out, out.contains("invalid id number"));

        out = run("type netease_mpay__realname_native_id 110101199001011234", "tap netease_mpay__realname_native_submit", "screen");
        assertTrue(out, out.contains("{\"methodId\":\"realnameVerify\",\"message\":\"Verify to play on.\",\"result\":3,\"status\":2}"));

        out = run(VERIFY, "screen");
        assertTrue(out, out.contains("{\"methodId\":\"realnameVerify\",\"result\":3,\"status\":0}"));
        assertTrue(out, !out.contains("[start]"));

        server.addPasswordAccount("bob@example.com", "secret2");
        out = run("sdk prop REAL_NAME_VERIFIED", "sdk logout", "call MailLogin.login bob@example.com secret2", "sdk prop REAL_NAME_VERIFIED");
        assertTrue(out, out.startsWith("= 2\n") && out.endsWith("= null\n"));
    }
}
