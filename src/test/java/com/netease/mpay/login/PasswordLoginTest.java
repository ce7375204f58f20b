package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.realname.PageScript;

import org.junit.Test;

/** A mail account with its password, from the login screen's "Email account" entry. */
public class PasswordLoginTest extends MpayRunTest {

    private String openMailLogin() {
        return run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive");
    }

    private String login(String account, String password) {
        return run("type netease_mpay__account_editor " + account, "type netease_mpay__password " + password,
                "tap netease_mpay__login");
    }

    /** A wrong password is shown and the page stays; the right one logs the game in with the account's uid. */
    @Test
    public void mailAccountLogsIn() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        assertTrue(openMailLogin().contains("[start] com.netease.mpay.login.activity.MpayLoginActivity"));

        String wrong = login("alice@example.com", "secret2");
        assertTrue(wrong, wrong.contains("[toast] Wrong account or password."));
        assertFalse(wrong, wrong.contains("loginDone"));

        String right = login("alice@example.com", "secret1");
        assertTrue(right, right.contains("[game] loginDone code=0 uid=" + uid));
        assertTrue(right, right.contains("welcome back"));
        // the game gets the device the login was made on, not the uid again
        String device = run("sdk prop DEVICE_ID");
        assertFalse(device, device.contains("= " + uid + "\n") || device.contains("= null"));
    }

    /**
     * "Forgot password?" opens the mail account's appeal page (the server's config names it) and
     * "Register" the registration page; back on either returns to the mail login. On a phone that
     * never logged in, the registration page's form logs the new account in.
     */
    @Test
    public void childPagesReturnToMailLogin() {
        openMailLogin();
        run("tap Forgot password?");
        assertEquals(server.getUrl() + "/mpay/games/xyq/urs_appeal",
                shadowOf(PageScript.find(harness.top().getWindow().getDecorView())).getLastLoadedUrl());
        String appealClosed = run("back", "screen");
        assertTrue(appealClosed, appealClosed.contains("netease_mpay__account_editor") && !appealClosed.contains("loginDone"));

        String register = run("tap Register", "screen");
        assertTrue(register, register.contains("\"Register\"") && register.contains("WebViewEx"));
        String registerClosed = run("back", "screen");
        assertTrue(registerClosed, registerClosed.contains("netease_mpay__account_editor") && !registerClosed.contains("loginDone"));

        loginUid(run("tap Register", "call WebPage.signIn dora@example.com"));
    }

    /** A mail address whose top-level domain has more than four letters passes the form check. */
    @Test
    public void longTopLevelDomainLogsIn() {
        String uid = server.addPasswordAccount("carol@example.museum", "secret3");
        openMailLogin();
        String out = login("carol@example.museum", "secret3");
        assertTrue(out, out.contains("[game] loginDone code=0 uid=" + uid));
    }

    /** The page checks the form before asking the server: a name that is no mail address, an empty password. */
    @Test
    public void formIsCheckedFirst() {
        server.addPasswordAccount("bob@example.com", "secret2");
        openMailLogin();
        String noMail = login("bob", "secret2");
        assertTrue(noMail, noMail.contains("[toast]"));
        assertFalse(noMail, noMail.contains("loginDone"));
        String noPassword = run("type netease_mpay__account_editor bob@example.com", "type netease_mpay__password ''",
                "tap netease_mpay__login");
        assertTrue(noPassword, noPassword.contains("[toast]"));

        // leaving the page after a failed attempt: the game hears that the mail login failed
        String cancelled = run("back", "back");
        assertTrue(cancelled, cancelled.contains("[game] loginDone code=1"));
    }
}
