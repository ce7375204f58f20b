package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** A guest logs in, saves its backup picture in the shared media and, from the user center, recovers the guest kept there. */
public class GuestBackupTest extends MpayRunTest {

    private static final String RECOVER = "[toast] No saved guest account was found";

    /**
     * The guest's id is kept at its login, so recovery first asks to replace the local guest:
     * cancelling leaves the page, confirming looks for the backup (none on this device).
     */
    @Test
    public void guestRecoveryAsksBeforeReplacingTheLocalGuest() {
        server.enableGuestRecovery("xyq");
        String login = run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_icon#3");
        assertTrue(login, login.contains("[game] loginDone code=0 uid="));
        assertTrue(login, login.contains("[toast] Guest " + uid(login) + ", welcome back to xyq"));

        String center = run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Recover guest", "screen");
        assertTrue(center, center.contains("\"A guest account already exists on this device. Recovering will replace it.\""));
        String cancelled = run("tap netease_mpay__alert_negative", "screen");
        assertFalse(cancelled, cancelled.contains("[toast]"));
        assertTrue(cancelled, cancelled.contains("\"User center\""));

        String recovered = run("tap Recover guest", "tap netease_mpay__alert_positive");
        assertTrue(recovered, recovered.contains(RECOVER));
    }

    /** A saved guest logs in again from the login page, keeping the same account. */
    @Test
    public void savedGuestLogsInAgain() {
        String first = run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_icon#3", "sdk logout");
        String uid = first.substring(first.indexOf("loginDone code=0 uid=") + 21).split("\\s")[0];
        String again = run("sdk login", "tap netease_mpay__login");
        assertTrue(again, again.contains("[game] loginDone code=0 uid=" + uid));
    }

    private static final String GUEST_LOGIN = "tap netease_mpay__login_type_icon#3";

    /** A guest binds another service's account from the user center and keeps its own account. */
    @Test
    public void guestBindKeepsTheAccount() {
        String guest = uid(run("call PhoneApps.install com.google.android.gms", "sdk login", "tap netease_mpay__login_rule_unchecked", GUEST_LOGIN));
        String bound = run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Bind account", "tap Bind another account",
                "tap Google", "type edit hank", "tap Allow");
        assertEquals(guest, uid(bound));
    }

    private static final String SAVE_PROMPT = "Save a photo of your guest account so you can recover it later?";

    private static String uid(String out) {
        return out.substring(out.indexOf("loginDone code=0 uid=") + 21).split("\\s")[0];
    }

    /**
     * The saved guest logs in again: the first time starts the prompts' clock, a later login asks to
     * bind and, skipped, to save the guest's picture (answered with ANSWER).
     */
    private String loginUntilSavePrompt(String answer) throws InterruptedException {
        String first = run("sdk logout", "sdk login", "tap netease_mpay__login", "sdk logout");
        assertFalse(first, first.contains("Bind now"));
        Thread.sleep(1100);
        String later = run("sdk login", "tap netease_mpay__login", "screen");
        assertTrue(later, later.contains("\"Bind now\"") && !later.contains("loginDone"));
        String skipped = run("tap netease_mpay__alert_negative", "screen");
        assertTrue(skipped, skipped.contains(SAVE_PROMPT));
        return run("tap " + answer);
    }

    /** After a reinstall the device's new guest is replaced by the one whose picture was saved. */
    @Test
    public void savedGuestIsRecoveredAfterReinstall() throws InterruptedException {
        server.enableGuestRecovery("xyq");
        String guest = uid(run("call SharedMedia.install", "sdk login", "tap netease_mpay__login_rule_unchecked", GUEST_LOGIN));
        String saved = loginUntilSavePrompt("Allow");
        assertTrue(saved, saved.contains("[game] loginDone code=0 uid=" + guest));

        String other = uid(run("sdk logout", "call SharedMedia.reinstall", "sdk login", "tap netease_mpay__login_rule_unchecked", GUEST_LOGIN));
        assertNotEquals(guest, other);
        String recovered = run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Recover guest", "tap netease_mpay__alert_positive");
        assertTrue(recovered, recovered.contains("[game] logoutDone code=0"));
        assertEquals(guest, uid(recovered));
        assertTrue(recovered, recovered.contains("[toast] Guest " + guest + ", welcome back to xyq"));
    }

    /** A guest that declined to save its picture leaves nothing to recover after a reinstall. */
    @Test
    public void declinedPictureLeavesNothingToRecover() throws InterruptedException {
        server.enableGuestRecovery("xyq");
        String guest = uid(run("call SharedMedia.install", "sdk login", "tap netease_mpay__login_rule_unchecked", GUEST_LOGIN));
        assertTrue(loginUntilSavePrompt("Decline").contains("[game] loginDone code=0 uid=" + guest));

        run("sdk logout", "call SharedMedia.reinstall", "sdk login", "tap netease_mpay__login_rule_unchecked", GUEST_LOGIN);
        String recovered = run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Recover guest", "tap netease_mpay__alert_positive");
        assertTrue(recovered, recovered.contains(RECOVER) && !recovered.contains("loginDone"));
    }
}
