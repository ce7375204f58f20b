package com.netease.mpay.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.AccountServer;

import org.junit.Before;
import org.junit.Test;

/** An order paid by another device scanning its code: the "QR code payment" screen polls the order's state. */
public class ExternalQrPayTest extends MpayRunTest {
    private String uid;

    @Before
    public void logIn() {
        uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
    }

    private String showCode(String productId, String channel) {
        String orderId = server.createOrder("xyq", uid);
        run("sdk order " + productId + " 1 " + orderId, "tap More payment methods", "tap Next page", "tap " + channel,
                "tap Pay now");
        return orderId;
    }

    @Test
    public void codeStaysUntilTheOrderIsPaid() {
        String o1 = showCode("gold60", "Alipay QR");
        String unpaid = run("call NgVideoDevice.idle 5000", "screen");
        assertTrue(unpaid, unpaid.contains("\"QR code payment\"") && unpaid.contains("#netease_mpay__img_qr_code"));
        assertFalse(unpaid, unpaid.contains("[toast]") || unpaid.contains("orderCheckDone"));

        server.setOrderStatus(o1, AccountServer.ORDER_PAID);
        String paid = run("call NgVideoDevice.idle 3000", "screen", "tap netease_mpay__return_game");
        assertTrue(paid, paid.contains("\"Payment successful\""));
        assertTrue(paid, paid.contains("[game] orderCheckDone pid=gold60 orderId=" + o1 + " count=1 status=2 reason=SUCCESS"));
    }

    @Test
    public void failedOrderAndLeavingEndTheOrderUnpaid() {
        String o1 = showCode("gold300", "WeChat Pay QR");
        server.setOrderStatus(o1, AccountServer.ORDER_FAILED);
        String failed = run("call NgVideoDevice.idle 3000", "screen", "tap netease_mpay__return_game");
        assertTrue(failed, failed.contains("\"Payment failed\""));
        assertTrue(failed, failed.contains("[game] orderCheckDone pid=gold300 orderId=" + o1 + " count=1 status=3 reason=PAY_CHANNEL_ERROR"));

        String o2 = showCode("gold60", "Alipay QR");
        String left = run("tap netease_mpay__title_close", "tap Leave");
        assertTrue(left, left.contains("[game] orderCheckDone pid=gold60 orderId=" + o2 + " count=1 status=3 reason=USER_CANCEL"));
    }
}
