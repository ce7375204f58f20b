package com.netease.mpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.response.LoginChannel;

import org.junit.Before;
import org.junit.Test;


/** The login screen shows a QR code; the account of the phone that confirms it logs the game in. */
public class QrLoginTest extends MpayRunTest {

    /** A login channel's state is kept for the process from its first lookup: each test starts as a new process. */
    @Before
    public void forgetChannels() throws ReflectiveOperationException {
        forgetStatic(LoginChannel.class, "channelCache");
    }

    private String openMoreChannels() {
        return run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_name#4", "screen");
    }

    @Test
    public void confirmedCodeLogsInItsAccount() {
        server.enableQrLogin("xyq");
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        assertTrue(openMoreChannels().contains("\"Scan QR code\""));
        String shown = run("tap Scan QR code", "screen");
        assertTrue(shown, shown.contains("#netease_mpay__img_qr_code"));
        assertFalse(shown, shown.contains("loginDone"));

        assertNotNull(server.confirmLoginQr(uid));
        String done = run("call NgVideoDevice.idle 2500", "screen");
        assertTrue(done, done.contains("[game] loginDone code=0 uid=" + uid));
    }

    /** An expired code shows its state and cannot be confirmed; Refresh fetches a new one that can. */
    @Test
    public void expiredCodeIsReplaced() {
        server.enableQrLogin("xyq");
        String uid = server.addPasswordAccount("bob@example.com", "secret2");
        openMoreChannels();
        run("tap Scan QR code", "screen");
        String old = server.expireLoginQr();
        String expired = run("call NgVideoDevice.idle 2500", "screen");
        assertTrue(expired, expired.contains("\"QR code expired\""));
        assertNull(server.confirmLoginQr(uid));
        assertFalse(expired, expired.contains("loginDone"));

        String fresh = run("tap Refresh", "screen");
        assertTrue(fresh, fresh.contains("#netease_mpay__img_qr_code"));
        String code = server.confirmLoginQr(uid);
        assertNotNull(code);
        assertFalse(code.equals(old));
        String done = run("call NgVideoDevice.idle 2500", "screen");
        assertTrue(done, done.contains("[game] loginDone code=0 uid=" + uid));
    }

    /** A game whose settings do not offer QR login lists no such channel. */
    @Test
    public void qrLoginOnlyWhereOffered() {
        String more = openMoreChannels();
        assertTrue(more, more.contains("\"Guest\""));
        assertFalse(more, more.contains("Scan QR code"));
        assertEquals(-1, more.indexOf("img_qr_code"));
    }
}
