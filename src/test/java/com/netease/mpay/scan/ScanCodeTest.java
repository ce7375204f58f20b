package com.netease.mpay.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.AccountServer;

import org.junit.Before;
import org.junit.Test;

/** The user center's scan entry opens the scanner; an account code logs another device in or pays its order. */
public class ScanCodeTest extends MpayRunTest {
    private String uid;

    @Before
    public void openScanner() {
        uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call CodeScanner.install", "call MailLogin.login alice@example.com secret1");
    }

    private String scan(String code) {
        run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Scan code");
        return run("call CodeScanner.read " + code, "screen");
    }

    @Test
    public void loginCodeLogsTheOtherDeviceIn() {
        String code = server.showLoginCode("xyq", "PC");
        String page = scan(code);
        assertTrue(page, page.contains("\"Log in to xyq with PC\"") && page.contains("\"alice@example.com\""));
        assertEquals(Integer.valueOf(0), server.loginCodeStatus(code.substring(code.indexOf("code=") + 5)));

        String done = run("tap netease_mpay__login", "screen");
        assertTrue(done, done.contains("\"alice, welcome back to xyq\""));
        assertEquals(Integer.valueOf(2), server.loginCodeStatus(code.substring(code.indexOf("code=") + 5)));
        String back = run("tap OK", "screen");
        assertTrue(back, back.contains("activity com.netease.xyq.XyqActivity"));
        assertFalse(back, back.contains("loginDone"));
    }

    @Test
    public void payCodePaysItsOrder() {
        String orderId = server.createOrder("xyq", uid);
        String page = scan(server.showPayCode(orderId));
        assertTrue(page, page.contains("\"Order " + orderId + "\"") && page.contains("\"alice@example.com\""));

        run("tap More payment methods", "tap Next page", "tap Alipay QR", "tap Pay now");
        server.setOrderStatus(orderId, AccountServer.ORDER_PAID);
        String paid = run("call NgVideoDevice.idle 3000", "screen");
        assertTrue(paid, paid.contains("\"Payment successful\""));
        String back = run("tap netease_mpay__return_game", "screen");
        assertTrue(back, back.contains("activity com.netease.xyq.XyqActivity"));
        assertFalse(back, back.contains("orderCheckDone"));
    }

    /** Codes that open nothing: an expired login code, another account's order, text that is no account code, a closed scanner. */
    @Test
    public void codesThatAreRefused() {
        String expired = server.showLoginCode("xyq", "PC");
        server.expireLoginQr();
        String refused = scan(expired);
        assertTrue(refused, refused.contains("[toast] QR code not found"));
        assertTrue(refused, refused.contains("activity com.netease.xyq.XyqActivity"));

        String other = server.createOrder("xyq", server.addPasswordAccount("bob@example.com", "secret2"));
        String login = scan(server.showPayCode(other));
        assertTrue(login, login.contains("\"Log in to an account before paying by scanning\""));
        String cancelled = run("tap Cancel", "screen");
        assertTrue(cancelled, cancelled.contains("activity com.netease.xyq.XyqActivity"));

        String text = scan("https://example.com/hello?code=1");
        assertFalse(text, text.contains("[start]") || text.contains("[toast]"));
        assertTrue(run("call CodeScanner.read " + server.showLoginCode("xyq", "PC")).contains("= closed"));
    }
}
