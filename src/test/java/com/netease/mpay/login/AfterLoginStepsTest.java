package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.realname.PageScript;

import org.junit.Test;

/** A step the server asks after a login (SMS verify, security guide, set password), reached through a mobile's related account or a mail password login. */
public class AfterLoginStepsTest extends MpayRunTest {

    private String loginRelated(String step) {
        server.addPasswordAccount("alice@example.com", "secret1");
        server.relateMobileAccount("alice@example.com", "13600136000");
        server.addLoginStep("alice@example.com", step);
        run("sdk login", "type netease_mpay__mobile_editor 13600136000", "tap netease_mpay__login_rule_unchecked",
                "tap netease_mpay__login_get_sms", "tap Agree");
        run("type netease_mpay__editor " + server.getSentCode("13600136000"));
        return run("tap alice@example.com", "screen");
    }

    /** The security guide holds the login back until the person answers; "Next time" lets it through. */
    @Test
    public void securityGuideHoldsLogin() {
        String guide = loginRelated("guide");
        assertTrue(guide, guide.contains("Set a password for alice@example.com"));
        assertFalse(guide, guide.contains("loginDone"));
        String out = run("tap Next time");
        assertTrue(out, out.contains("[game] loginDone code=0"));
    }

    /** The set-password page refuses an empty password; a good one is set and the login goes through. */
    @Test
    public void setPasswordThenLogin() {
        String page = loginRelated("set_pass");
        assertTrue(page, page.contains("netease_mpay__mobile_set_pass"));
        assertFalse(page, page.contains("loginDone"));
        String empty = run("tap netease_mpay__set");
        assertTrue(empty, empty.contains("[toast]"));
        assertFalse(empty, empty.contains("loginDone"));

        String set = run("type netease_mpay__password abc12345", "tap netease_mpay__set");
        assertTrue(set, set.contains("[game] loginDone code=0 uid=user1"));
    }

    /** The SMS check sends a code to the account's mobile: a wrong one is refused, the sent one lets the login through. */
    @Test
    public void smsVerifyThenLogin() {
        String page = loginRelated("verify");
        assertTrue(page, page.contains("Enter the code sent to 136****6000"));
        String wrong = run("type netease_mpay__login_sms " + ("000000".equals(server.getSentCode("13600136000")) ? "111111" : "000000"),
                "tap netease_mpay__verify");
        assertTrue(wrong, wrong.contains("[toast] Wrong or expired verification code."));
        assertFalse(wrong, wrong.contains("loginDone"));
        String right = run("type netease_mpay__login_sms " + server.getSentCode("13600136000"), "tap netease_mpay__verify");
        assertTrue(right, right.contains("[game] loginDone code=0 uid=user1"));
    }

    private String loginMail(String step) {
        server.addPasswordAccount("alice@example.com", "secret1");
        server.relateMobileAccount("alice@example.com", "13600136000");
        server.addLoginStep("alice@example.com", step);
        return run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive",
                "type netease_mpay__account_editor alice@example.com", "type netease_mpay__password secret1",
                "tap netease_mpay__login", "screen");
    }

    /** A mail password login is held for the password the server asks to set. */
    @Test
    public void mailLoginSetsPassword() {
        String page = loginMail("set_pass");
        assertTrue(page, page.contains("netease_mpay__mobile_set_pass") && page.contains("Set a password for alice@example.com"));
        assertFalse(page, page.contains("loginDone"));
        String set = run("type netease_mpay__password abc12345", "tap netease_mpay__set");
        assertTrue(set, set.contains("[game] loginDone code=0 uid=user1"));
    }

    /** A mail password login is held for the SMS check; its help opens the mobile's appeal page, and back returns to the check. */
    @Test
    public void mailLoginChecksSms() {
        String page = loginMail("verify");
        assertTrue(page, page.contains("Enter the code sent to 136****6000"));
        assertFalse(page, page.contains("loginDone"));
        run("tap netease_mpay__assist");
        assertEquals(server.getUrl() + "/mpay/games/xyq/yd_appeal",
                shadowOf(PageScript.find(harness.top().getWindow().getDecorView())).getLastLoadedUrl());
        String back = run("back", "screen");
        assertTrue(back, back.contains("Enter the code sent to 136****6000") && !back.contains("loginDone"));
        String right = run("type netease_mpay__login_sms " + server.getSentCode("13600136000"), "tap netease_mpay__verify");
        assertTrue(right, right.contains("[game] loginDone code=0 uid=user1"));
    }
}
