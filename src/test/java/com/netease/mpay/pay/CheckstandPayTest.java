package com.netease.mpay.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.AccountServer;

import org.junit.Before;
import org.junit.Test;

/** The game's order paid in the checkstand (sdk order after a mail login): its styles, its channels and the result polling. */
public class CheckstandPayTest extends MpayRunTest {
    private String uid;

    @Before
    public void logIn() {
        uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
    }

    private String order(String productId, String orderId) {
        return run("sdk order " + productId + " 1 " + orderId, "screen");
    }

    @Test
    public void eachStyleOpensItsCheckstand() {
        server.setPayStyle("xyq", 2);
        String o1 = server.createOrder("xyq", uid);
        String guide = order("gold60", o1);
        assertTrue(guide, guide.contains("#netease_mpay__user \"alice@example.com\"") && guide.contains("#netease_mpay__alipay_pay \"Pay now\""));
        String style2 = run("tap netease_mpay__no_use_alipay_pay", "screen");
        assertTrue(style2, style2.contains("#netease_mpay__pay_checkstand2") && style2.contains("\"Order " + o1 + "\""));
        String alipay = run("tap Alipay", "tap netease_mpay__pay", "screen");
        assertTrue(alipay, alipay.contains("[toast] Payment failed. Please try again.") && alipay.contains("#netease_mpay__pay_checkstand2"));

        server.setPayStyle("xyq", 3);
        String left = run("tap netease_mpay__title_close", "screen", "tap Leave");
        assertTrue(left, left.contains("#netease_mpay__alert_message \"Leave the payment? You can still pay with Alipay.\""));
        assertTrue(left, left.contains("[game] orderCheckDone pid=gold60 orderId=" + o1 + " count=1 status=3 reason=USER_CANCEL"));
        String o2 = server.createOrder("xyq", uid);
        order("gold300", o2);
        String style3 = run("tap netease_mpay__no_use_alipay_pay", "tap Douyin Pay", "tap netease_mpay__pay", "tap Wallet",
                "tap netease_mpay__pay", "tap WeChat Pay QR", "screen");
        assertTrue(style3, style3.contains("#netease_mpay__pay_checkstand3") && style3.contains("#netease_mpay__img_qr_code"));
        assertFalse(style3, style3.contains("\n! ") || style3.contains("orderCheckDone"));
        left = run("tap netease_mpay__title_close", "screen", "tap Leave");
        assertTrue(left, left.contains("#netease_mpay__alert_message \"Leave the payment? You can still pay with WeChat Pay QR.\""));
        assertTrue(left, left.contains("[game] orderCheckDone pid=gold300 orderId=" + o2 + " count=1 status=3 reason=USER_CANCEL"));
    }

    @Test
    public void aCheckstandMadeAnewStartsAgain() {
        server.setPayStyle("xyq", 2);
        order("gold60", server.createOrder("xyq", uid));
        run("tap netease_mpay__no_use_alipay_pay", "tap Alipay");
        harness.recreate();
        String again = run("tap netease_mpay__no_use_alipay_pay", "tap Alipay", "tap netease_mpay__pay", "screen");
        assertTrue(again, again.contains("[toast] Payment failed. Please try again.") && again.contains("#netease_mpay__pay_checkstand2"));
    }

    @Test
    public void alipayAndWalletAndDouyinLeaveTheOrderUnpaid() {
        String o1 = server.createOrder("xyq", uid);
        String screen = order("gold60", o1);
        assertTrue(screen, screen.contains("#netease_mpay__pay_checkstand\n") && screen.contains("\"¥6.00\""));
        String alipay = run("tap Alipay", "tap netease_mpay__pay", "screen", "tap netease_mpay__return_game");
        assertTrue(alipay, alipay.contains("\"Payment failed\""));
        assertTrue(alipay, alipay.contains("[game] orderCheckDone pid=gold60 orderId=" + o1 + " count=1 status=3 reason=PAY_CHANNEL_ERROR"));

        String o2 = server.createOrder("xyq", uid);
        order("gold300", o2);
        String wallet = run("tap netease_mpay__pay", "tap netease_mpay__return_game");
        assertTrue(wallet, wallet.contains("[game] orderCheckDone pid=gold300 orderId=" + o2 + " count=1 status=3 reason=PAY_CHANNEL_ERROR"));

        String o3 = server.createOrder("xyq", uid);
        order("gold60", o3);
        String douyin = run("tap Douyin Pay", "tap netease_mpay__pay", "tap netease_mpay__return_game");
        assertTrue(douyin, douyin.contains("[game] orderCheckDone pid=gold60 orderId=" + o3 + " count=1 status=3"));
    }

    @Test
    public void unknownOrderOrExpiredLoginShowsTheServersError() {
        String out = order("gold60", "o99") + run("tap netease_mpay__return_game");
        assertTrue(out, out.contains("\"order not found\""));
        assertTrue(out, out.contains("[game] orderCheckDone pid=gold60 orderId=o99 count=1 status=3"));

        for (String channel : new String[] {"Alipay", "Wallet", "Douyin Pay"}) {
            String orderId = server.createOrder("xyq", uid);
            order("gold60", orderId);
            server.addAccount(uid);
            out = run("tap " + channel, "tap netease_mpay__pay", "screen", "tap netease_mpay__return_game");
            assertTrue(channel + out, out.contains("#netease_mpay__pay_failure_reason \"Your login has expired. Please log in again.\""));
            assertTrue(channel + out, out.contains("[game] orderCheckDone pid=gold60 orderId=" + orderId + " count=1 status=3 reason=USER_LOGOUT"));
            run("call NgVideoDevice.idle 3000", "call MailLogin.login alice@example.com secret1");
        }
        server.setPayStyle("xyq", 2);
        String o5 = server.createOrder("xyq", uid);
        run("sdk order gold60 1 " + o5, "tap netease_mpay__no_use_alipay_pay", "tap netease_mpay__more_channel");
        server.addAccount(uid);
        out = run("tap WeChat Pay QR", "screen", "tap netease_mpay__return_game");
        assertTrue(out, out.contains("#netease_mpay__pay_failure_reason \"Your login has expired. Please log in again.\""));
        assertTrue(out, out.contains("[game] orderCheckDone pid=gold60 orderId=" + o5 + " count=1 status=3 reason=USER_LOGOUT"));
    }

    @Test
    public void qrPayIsPolledUntilTheOrderIsPaid() {
        server.setPayStyle("xyq", 2);
        String o1 = server.createOrder("xyq", uid);
        order("gold60", o1);
        String qr = run("tap netease_mpay__no_use_alipay_pay", "tap netease_mpay__more_channel", "tap WeChat Pay QR",
                "tap netease_mpay__show_less_channel", "screen");
        assertTrue(qr, qr.contains("#netease_mpay__img_qr_code"));

        String unpaid = run("call NgVideoDevice.idle 7000", "screen");
        assertTrue(unpaid, unpaid.contains("#netease_mpay__img_qr_code"));
        assertFalse(unpaid, unpaid.contains("orderCheckDone"));

        server.setOrderStatus(o1, AccountServer.ORDER_PAID);
        String paid = run("call NgVideoDevice.idle 4000", "screen", "tap netease_mpay__return_game");
        assertTrue(paid, paid.contains("\"Payment successful\"") && paid.contains("#netease_mpay__pay_result_price \"¥6\""));
        assertTrue(paid, paid.contains("[game] orderCheckDone pid=gold60 orderId=" + o1 + " count=1 status=2"));
    }
}
