package com.netease.mpay.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginChannel;

import org.junit.Before;
import org.junit.Test;


/**
 * A QR login takes the real name the confirming phone sent (REAL_NAME_VERIFIED, the app
 * channel, the sauth) before the game's login result, which the relay hands back to mpay.
 */
public class QrRealnameTest extends MpayRunTest {

    @Before
    public void forgetChannels() throws ReflectiveOperationException {
        forgetStatic(LoginChannel.class, "channelCache");
    }

    private String qrLogin(String uid) {
        run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_name#4", "tap Scan QR code");
        assertTrue(SdkContext.getInstance().isLoginScene());
        assertNotNull(server.confirmLoginQr(uid));
        String done = run("call NgVideoDevice.idle 2500");
        assertTrue(done, done.contains("[game] loginDone code=0 uid=" + uid));
        return run("sdk prop REAL_NAME_VERIFIED", "sdk prop APP_CHANNEL");
    }

    @Test
    public void confirmingPhonesRealNameReachesTheGame() {
        server.enableQrLogin("xyq");
        String adult = server.addPasswordAccount("alice@example.com", "secret1");
        server.addRealname("alice@example.com", "Li Lei", "110101199001011234");
        assertEquals("= 2\n= netease\n", qrLogin(adult));
        assertFalse(SdkContext.getInstance().isLoginScene());
    }

    /** A phone with no real name on file leaves the game unverified; the game's real-name step then verifies it. */
    @Test
    public void unverifiedPhoneLeadsToTheRealnameStep() {
        server.enableQrLogin("xyq");
        String uid = server.addPasswordAccount("bob@example.com", "secret2");
        assertEquals("= 0\n= netease\n", qrLogin(uid));

        String out = run("sdk extend {\"methodId\":\"realnameVerify\"}", "type netease_mpay__realname_native_name 'Li Lei'",
                "type netease_mpay__realname_native_id 11010119900101", "tap netease_mpay__realname_native_submit", "screen");
        assertTrue(out, out.contains("invalid id number"));
        out = run("tap netease_mpay__alert_positive", "type netease_mpay__realname_native_id 110101199001011234",
                "tap netease_mpay__realname_native_submit");
        assertTrue(out, out.contains("{\"methodId\":\"realnameVerify\",\"result\":3,\"status\":2}"));
    }

    /** Other logins carry no phone's data: the game's real-name state and channel stay as they were. */
    @Test
    public void passwordLoginLeavesRealnameUnset() {
        server.addPasswordAccount("carol@example.com", "secret4");
        String out = run("call MailLogin.login carol@example.com secret4", "sdk prop REAL_NAME_VERIFIED", "sdk prop APP_CHANNEL");
        assertTrue(out, out.contains("= null\n= null\n"));
    }
}
