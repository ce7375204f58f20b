package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** The accounts that logged in on this device are listed at the next login; picking one logs it in again. */
public class SavedAccountLoginTest extends MpayRunTest {

    private String mailLogin(String openPage, String account, String password) {
        return run(openPage, "tap netease_mpay__alert_positive", "type netease_mpay__account_editor " + account,
                "type netease_mpay__password " + password, "tap netease_mpay__login", "sdk logout");
    }

    /** Two accounts saved, the latest offered first; the list switches to the other, with a welcome back. */
    @Test
    public void switchesFromSavedList() {
        String alice = server.addPasswordAccount("alice@example.com", "secret1");
        String bob = server.addPasswordAccount("bob@example.com", "secret2");
        run("sdk login");
        assertTrue(mailLogin("tap netease_mpay__login_type_icon#2", "alice@example.com", "secret1")
                .contains("[game] loginDone code=0 uid=" + alice));
        run("sdk login", "tap netease_mpay__login_with_other");
        assertTrue(mailLogin("tap Email account", "bob@example.com", "secret2").contains("[game] loginDone code=0 uid=" + bob));

        String page = run("sdk login", "screen");
        assertTrue(page, page.contains("#netease_mpay__login_username_with_tag \"bob@example.com\""));
        String list = run("tap netease_mpay__icon_list_user", "screen");
        assertTrue(list, list.contains("popup") && list.contains("\"alice@example.com\""));
        String again = run("tap alice@example.com", "tap netease_mpay__login");
        assertTrue(again, again.contains("[game] loginDone code=0 uid=" + alice));
        assertTrue(again, again.contains("[toast] alice, welcome back to xyq"));
    }

    /** A saved login the server no longer takes is refused with its message, and the page stays. */
    @Test
    public void staleSavedLoginIsRefused() {
        String alice = server.addPasswordAccount("alice@example.com", "secret1");
        run("sdk login");
        mailLogin("tap netease_mpay__login_type_icon#2", "alice@example.com", "secret1");
        server.addAccount(alice);

        String refused = run("sdk login", "tap netease_mpay__login");
        assertFalse(refused, refused.contains("loginDone"));
        assertTrue(refused, refused.contains("[toast]"));
    }
}
