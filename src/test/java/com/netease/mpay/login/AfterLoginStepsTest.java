package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** M11: a step the server asks after a login (security guide, set password), reached through a mobile's related account. */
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

    /** The set-password page checks the new password before sending it. */
    @Test
    public void setPasswordPageChecksInput() {
        String page = loginRelated("set_pass");
        assertTrue(page, page.contains("netease_mpay__mobile_set_pass"));
        assertFalse(page, page.contains("loginDone"));
        String empty = run("tap netease_mpay__set");
        assertTrue(empty, empty.contains("[toast]"));
        assertFalse(empty, empty.contains("loginDone"));
    }
}
