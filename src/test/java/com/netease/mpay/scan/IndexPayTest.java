package com.netease.mpay.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.AccountServer;

import org.junit.Before;
import org.junit.Test;

/** Index pay (forced by TEST_AD_FORCE_INDEX_PAY) pays the order's index; a scanned index is checked as a web order. */
public class IndexPayTest extends MpayRunTest {
    private String uid;

    @Before
    public void logIn() {
        uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call CodeScanner.install", "sdk login", "tap netease_mpay__login_type_icon#2", "tap netease_mpay__alert_positive",
                "type netease_mpay__account_editor alice@example.com", "type netease_mpay__password secret1",
                "tap netease_mpay__login");
    }

    private String scan(String code) {
        run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Scan code");
        return run("call CodeScanner.read " + code, "screen");
    }

    @Test
    public void forcedIndexPayPaysTheIndex() {
        run("sdk prop TEST_AD_FORCE_INDEX_PAY 1");
        String page = run("sdk order gold300 2 g1", "screen");
        assertTrue(page, page.contains("\"Order o1\""));
        run("tap More payment methods", "tap Next page", "tap Alipay QR", "tap Pay now");
        server.setOrderStatus("o1", AccountServer.ORDER_PAID);
        String paid = run("call NgVideoDevice.idle 3000", "tap netease_mpay__return_game");
        assertTrue(paid, paid.contains("[game] orderCheckDone pid=gold300 orderId=o1 count=2 status=2 reason=SUCCESS\n"));
    }

    /** The scanned index's order is paid as it is, also while index pay is forced; its result reaches the game. */
    @Test
    public void scannedIndexIsAWebOrder() {
        String code = server.showIndexCode("xyq", uid, "gold60");
        run("sdk prop TEST_AD_FORCE_INDEX_PAY 1");
        String page = scan(code);
        assertTrue(page, page.contains("\"Order o1\""));
        String left = run("tap netease_mpay__title_close", "tap Leave");
        assertTrue(left, left.contains("[game] orderCheckDone pid=gold60 orderId=o1 count=1 status=3 reason=USER_CANCEL web"));

        String next = run("sdk order gold300 1", "tap netease_mpay__title_close", "tap Leave");
        assertTrue(next, next.contains("[game] orderCheckDone pid=gold300 orderId=o2 count=1 status=3 reason=USER_CANCEL\n"));
    }

    /** An index whose data fails its MD5, an unknown index, and an order indexed for no known player end failed. */
    @Test
    public void badIndexesFail() {
        String code = server.showIndexCode("xyq", uid, "gold60");
        String tampered = scan(code.replaceAll("md5=[0-9a-f]+", "md5=00000000000000000000000000000000"));
        assertTrue(tampered, tampered.contains("[game] orderCheckDone pid=-1 orderId=null count=1 status=3 reason=index校验不通过 web"));
        assertFalse(tampered, tampered.contains("[start]"));

        String unknown = scan(code.replace("index=o1", "index=o9"));
        assertTrue(unknown, unknown.contains("status=3 reason=index not found web"));

        run("sdk prop TEST_AD_FORCE_INDEX_PAY 1", "sdk prop UIN nobody");
        String refused = run("sdk order gold60 1");
        assertTrue(refused, refused.contains("[game] orderCheckDone pid=gold60 orderId=null count=1 status=3"));
        assertFalse(refused, refused.contains("[start]"));
    }
}
