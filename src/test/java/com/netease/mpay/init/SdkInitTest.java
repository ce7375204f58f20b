package com.netease.mpay.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The SDK starts and each entry loads the game's login config from the account server. */
public class SdkInitTest extends MpayRunTest {

    /** The login page offers the channels the server's config names; another game gets its own config (its name). */
    @Test
    public void loginFollowsServerConfig() {
        String first = run("sdk login", "screen");
        assertTrue(first, first.contains("\"Mobile\"") && first.contains("\"Email account\"") && first.contains("\"Guest\""));
        assertTrue(run("tap netease_mpay__login_close").contains("[game] loginDone code=2"));

        server.addPasswordAccount("alice@example.com", "secret1");
        assertTrue(run("sdk prop JF_GAMEID xyq2", "sdk init").contains("[game] finishInit code=0"));
        PrintStream stdout = System.out;
        ByteArrayOutputStream analytics = new ByteArrayOutputStream();
        System.setOut(new PrintStream(analytics, true));
        String second;
        try {
            second = run("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive",
                    "type netease_mpay__account_editor alice@example.com", "type netease_mpay__password secret1",
                    "tap netease_mpay__login");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(second, second.contains("[toast] alice, welcome back to xyq2"));
        String logged = analytics.toString();
        assertTrue(logged, logged.contains("[mcount] login_start") && logged.contains("[mcount] login_finish {\"result\":\"success\""));
        assertTrue(logged, logged.contains("\"event_name\":\"login_done\",\"status\":0"));

        String out = run("sdk prop UIN", "sdk logout", "sdk prop UIN", "sdk prop SESSION");
        assertTrue(out, out.startsWith("= user1\n") && out.contains("[game] logoutDone code=0") && out.endsWith("= null\n= null\n"));
    }

    /** An unreachable server is reported at each login; the third failure in a row offers the network check. */
    @Test
    public void unreachableServerOffersNetworkCheck() {
        run("call ServerAddress.setServerUrl http://127.0.0.1:1");
        for (int i = 0; i < 2; i++) {
            String failed = run("sdk login", "screen");
            assertTrue(failed, failed.contains("Server error"));
            assertTrue(run("tap netease_mpay__alert_positive").contains("[game] loginDone code=2"));
        }
        String third = run("sdk login", "screen");
        assertTrue(third, third.contains("Run a network check?"));
        assertTrue(run("tap netease_mpay__alert_negative").contains("[game] loginDone code=2"));
    }
}
