package com.netease.mpay.nettest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** Repeated failures to reach the account server offer the network test page. */
public class NetTestTest extends MpayRunTest {
    private static final String CALL = "sdk extend {\"methodId\":\"getUrsLoginTicket\"}";

    @Test
    public void thirdServerFailureOffersTheNetworkCheck() {
        String out = run("call ServerAddress.setServerUrl http://127.0.0.1:1", CALL, "tap netease_mpay__alert_positive",
                CALL, "tap netease_mpay__alert_positive");
        assertEquals(out, 2, out.split("\"methodId\":\"getUrsLoginTicket\",\"errCode\":2").length - 1);
        assertFalse(out, out.contains("Run a network check?"));

        out = run(CALL, "screen");
        assertTrue(out, out.contains("\"Network error. Run a network check?\""));

        out = run("tap netease_mpay__alert_positive", "screen");
        assertTrue(out, out.contains("TextView \"Network check report\""));
        assertTrue(out, out.contains("#netease_mpay__nettest_checking_status"));
    }
}
