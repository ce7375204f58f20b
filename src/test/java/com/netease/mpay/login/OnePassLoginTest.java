package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.nis.quicklogin.QuickLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One-pass login with the number of the device's SIM, through the carrier SDK's stand-in. */
public class OnePassLoginTest extends MpayRunTest {

    @Before
    public void offerOnePass() {
        server.enableOnePass("xyq");
        SdkFeatureChecker.putConfigValue(7, "yd-business-1");
    }

    @After
    public void removeSim() {
        QuickLogin.insertSim(null);
        SdkFeatureChecker.putConfigValue(7, null);
    }

    /** The page offers the SIM's masked number; agreeing and logging in opens the number's account. */
    @Test
    public void simNumberLogsIn() {
        QuickLogin.insertSim("13300133000");
        String page = run("sdk login", "screen");
        assertTrue(page, page.contains("netease_mpay__login_one_pass") && page.contains("\"133****3000\""));

        String out = run("tap netease_mpay__agree_rule", "tap netease_mpay__login");
        assertTrue(out, out.contains("[game] loginDone code=0 uid=user"));
        assertTrue(out, out.contains("13300133000, welcome back"));
    }

    /** Without a SIM the page offers the SMS login instead. */
    @Test
    public void noSimNoOnePass() {
        String page = run("sdk login", "screen");
        assertFalse(page, page.contains("netease_mpay__login_one_pass"));
        assertTrue(page, page.contains("netease_mpay__mobile_editor"));
    }

    /** The SIM is gone when the login asks the carrier: the page says so and goes on to the SMS login. */
    @Test
    public void lostSimFallsBackToSms() {
        QuickLogin.insertSim("13300133000");
        run("sdk login", "tap netease_mpay__agree_rule");
        QuickLogin.insertSim(null);
        String out = run("tap netease_mpay__login", "screen");
        assertFalse(out, out.contains("loginDone"));
        assertTrue(out, out.contains("[toast]"));
        assertTrue(out, out.contains("netease_mpay__mobile_editor"));
        assertEquals(null, server.getSentCode("13300133000"));
    }
}
