package com.netease.mpay.epay;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** The game's epayBindCard extend function, from the start. */
public class EpayBindCardTest extends MpayRunTest {
    private static final String BIND = "sdk extend {\"methodId\":\"epayBindCard\"}";

    @Test
    public void bindCardNeedsLoginThenReachesWallet() {
        server.addPasswordAccount("alice@example.com", "secret1");
        server.addPasswordAccount("bob@example.com", "secret2");
        String out = run(BIND);
        assertTrue(out, out.contains("\"success\":false,\"errCode\":1,"));
        out = run("call NgVideoDevice.idle 3000", "call MailLogin.login alice@example.com secret1", BIND);
        assertTrue(out, out.contains("\"success\":false,\"errCode\":3,\"errMsg\":\"bind card failed\""));
        out = run("call NgVideoDevice.idle 3000", "call MailLogin.login bob@example.com secret2", BIND);
        assertTrue(out, out.contains("\"success\":false,\"errCode\":3,\"errMsg\":\"bind card failed\""));
        out = run(BIND);
        assertTrue(out, out.contains("\"errCode\":2,\"errMsg\":\"NETWORK_ERROR\""));
    }
}
