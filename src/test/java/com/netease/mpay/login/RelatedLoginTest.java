package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** A mobile number with a mail account related to it; after the SMS code the person picks the account. */
public class RelatedLoginTest extends MpayRunTest {

    private String verifyMobile(String mobile) {
        run("sdk login", "type netease_mpay__mobile_editor " + mobile, "tap netease_mpay__login_rule_unchecked",
                "tap netease_mpay__login_get_sms", "tap Agree");
        return run("type netease_mpay__editor " + server.getSentCode(mobile), "screen");
    }

    /** The page lists the number and its related account; picking the account logs in to it. */
    @Test
    public void relatedAccountIsChosen() {
        String alice = server.addPasswordAccount("alice@example.com", "secret1");
        server.relateMobileAccount("alice@example.com", "13600136000");
        String page = verifyMobile("13600136000");
        assertFalse(page, page.contains("loginDone"));
        assertTrue(page, page.contains("\"13600136000\"") && page.contains("\"alice@example.com\""));

        String out = run("tap alice@example.com");
        assertTrue(out, out.contains("[game] loginDone code=0 uid=" + alice));
    }

    /** Picking the number itself logs in to the number's own account, not the related one. */
    @Test
    public void numberItselfIsChosen() {
        String alice = server.addPasswordAccount("alice@example.com", "secret1");
        server.relateMobileAccount("alice@example.com", "13600136000");
        verifyMobile("13600136000");
        String out = run("tap 13600136000");
        assertTrue(out, out.contains("[game] loginDone code=0 uid=user"));
        assertFalse(out, out.contains("uid=" + alice + "\n"));
    }

    /** A number with no related account logs in at once after its code. */
    @Test
    public void plainNumberLogsInAtOnce() {
        server.addPasswordAccount("alice@example.com", "secret1");
        server.relateMobileAccount("alice@example.com", "13600136000");
        String out = verifyMobile("13500135000");
        assertTrue(out, out.contains("[game] loginDone code=0"));
    }
}
