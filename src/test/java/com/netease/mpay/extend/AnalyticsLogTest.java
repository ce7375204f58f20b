package com.netease.mpay.extend;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** The login screens' analytics events and login-flow logs reach the analytics SDK, which prints them. */
public class AnalyticsLogTest extends MpayRunTest {
    /** Runs the lines; returns what the analytics SDK printed meanwhile. */
    private String logged(String... lines) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run(lines);
        } finally {
            System.setOut(stdout);
        }
        return printed.toString();
    }

    @Test
    public void aMailLoginIsLoggedFailedThenDone() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = logged("sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive",
                "type netease_mpay__account_editor alice@example.com", "type netease_mpay__password secret9", "tap netease_mpay__login",
                "type netease_mpay__password secret1", "tap netease_mpay__login");
        assertTrue(out, out.contains("[mcount] page_switch {\"from\":\"LoginActivity\",\"to\":\"AccountLoginActivity\"}"));
        assertTrue(out, out.contains("\"event_name\":\"login_spec_type_done\",\"event_data\":{\"login_type\":\"netease\",\"result\":1,"));
        assertTrue(out, out.contains("\"event_name\":\"login_spec_type_done\",\"event_data\":{\"login_type\":\"netease\",\"result\":0,"));

        // a logout does not end the logging: the next login is logged from start to done
        out = logged("sdk logout", "call NgVideoDevice.idle 1000", "sdk login", "tap netease_mpay__login");
        assertTrue(out, out.contains("[mcount] login_start {}"));
        assertTrue(out, out.contains("[mcount] login_finish {\"result\":\"success\""));
        assertTrue(out, out.contains("[clientlog] {\"step\":\"channel_login_flow\",\"raw_info\":{\"event_name\":\"login_done\",\"status\":0,"));
    }

    @Test
    public void aClosedLoginScreenFinishesAsCancel() {
        String out = logged("sdk login", "back");
        assertTrue(out, out.matches("(?s).*\\[mcount] login_finish \\{[^\\n]*\"result\":\"cancel\".*"));
        assertTrue(out, out.contains("[clientlog] {\"step\":\"channel_login_flow\",\"raw_info\":{\"event_name\":\"login_done\",\"status\":1,"));
    }
}
