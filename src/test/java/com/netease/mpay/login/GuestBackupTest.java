package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** M8: a guest logs in and, from the user center, recovers the guest kept in the shared-media backup. */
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
}
