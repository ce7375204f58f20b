package com.netease.mpay.signpay;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** The game's sign (auto-renew) extend functions, signChannel and getSignStatus, from the start. */
public class SignPayTest extends MpayRunTest {

    private String login() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
        return uid;
    }

    @Test
    public void signByQrCodeReportsSignedChannel() {
        String uid = login();
        String page = run("sdk extend {\"methodId\":\"signChannel\",\"signChannel\":\"weixin\"}", "screen");
        assertTrue(page, page.contains("Auto-renewal is not on yet"));
        String qr = run("tap netease_mpay__sign_method_switch", "tap WeChat Pay", "tap netease_mpay__sign_submit", "screen");
        assertTrue(qr, qr.contains("netease_mpay__sign_qrcode"));
        server.setSigned(uid, "weixin");
        String done = run("call NgVideoDevice.idle 4000", "screen", "tap netease_mpay__title_close");
        assertTrue(done, done.contains("Auto-renewal is on"));
        assertTrue(done, done.contains("\"signChannel\":\"weixin\",\"status\":0}"));
        String status = run("sdk extend {\"methodId\":\"getSignStatus\",\"signChannel\":\"weixin\"}",
                "sdk extend {\"methodId\":\"getSignStatus\",\"signChannel\":\"alipay\"}");
        assertTrue(status, status.contains("\"signChannel\":\"weixin\",\"status\":0}"));
        assertTrue(status, status.contains("\"signChannel\":\"alipay\",\"status\":2}"));
    }

    @Test
    public void leavingUnsignedOrLoggedOutReportsNotSigned() {
        String out = run("sdk extend {\"methodId\":\"getSignStatus\",\"signChannel\":\"alipay\"}");
        assertTrue(out, out.contains("\"status\":2}"));
        login();
        String page = run("sdk extend {\"methodId\":\"signChannel\",\"signChannel\":\"alipay\"}", "screen", "back");
        assertTrue(page, page.contains("netease_mpay__sign_method_name \"Alipay\""));
        assertTrue(page, page.contains("\"signChannel\":\"alipay\",\"status\":2}"));
    }
}
