package com.netease.mpay.usercenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** showUCDynamicEntry opens the logged-in account's user center; its close is the game's answer. */
public class UserCenterTest extends MpayRunTest {
    @Test
    public void entriesOfTheAccountAndCloseAnswer() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call MailLogin.login alice@example.com secret1", "screen",
                "sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "screen");
        assertTrue(out, out.contains("TextView #netease_mpay__entry_name \"Payment settings\""));
        assertTrue(out, out.contains("TextView #netease_mpay__login_center_username \"alice@example.com\""));
        assertFalse(out, out.contains("\"showUCDynamicEntry\""));

        out = run("tap netease_mpay__title_close", "screen");
        assertTrue(out, out.contains("{\"methodId\":\"showUCDynamicEntry\",\"result\":{\"code\":0}}"));
    }
}
