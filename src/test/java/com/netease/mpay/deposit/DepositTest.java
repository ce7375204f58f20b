package com.netease.mpay.deposit;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.server.AccountServer;

import org.junit.Test;

/** A deposit from the user center's entry: amount, deposit order, channel, result and balance. */
public class DepositTest extends MpayRunTest {

    private String openDeposit() {
        return run("sdk extend {\"methodId\":\"showUCDynamicEntry\"}", "tap Deposit", "screen");
    }

    @Test
    public void depositOrdersStayUnpaid() {
        server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
        String amounts = openDeposit();
        assertTrue(amounts, amounts.contains("\"0 points\"") && amounts.contains("TextView \"¥30\""));
        assertTrue(amounts, amounts.contains("#netease_mpay__username \"alice@example.com\""));

        String checkstand = run("tap ¥30", "screen");
        assertTrue(checkstand, checkstand.contains("#netease_mpay__order_amount \"30 points\""));
        String result = run("tap Alipay", "tap netease_mpay__pay", "screen");
        assertTrue(result, result.contains("\"Deposit failed\""));

        String again = run("tap netease_mpay__deposit_continue", "tap ¥68", "screen");
        assertTrue(again, again.contains("#netease_mpay__order_amount \"68 points\""));
        result = run("tap netease_mpay__pay", "screen");
        assertTrue(result, result.contains("\"Deposit failed\""));
    }

    @Test
    public void qrDepositShowsTheDepositResultAndBalance() {
        server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
        openDeposit();
        run("tap ¥30", "tap netease_mpay__show_more_channel", "tap Alipay QR", "tap netease_mpay__pay");
        server.setOrderStatus("o1", AccountServer.ORDER_PAID);
        String paid = run("call NgVideoDevice.idle 3000", "screen");
        assertTrue(paid, paid.contains("\"Deposit result\"") && paid.contains("\"Deposit successful\""));
        assertTrue(paid, paid.contains("#netease_mpay__user_balance_amount \"30 points\""));

        String again = run("tap netease_mpay__deposit_continue", "screen");
        assertTrue(again, again.contains("TextView \"¥68\"") && again.contains("#netease_mpay__user_balance_amount \"30 points\""));
        run("tap ¥68", "tap netease_mpay__show_more_channel",
                "tap netease_mpay__next_page_channel", "tap WeChat Pay QR", "tap netease_mpay__pay");
        server.setOrderStatus("o2", AccountServer.ORDER_FAILED);
        String failed = run("call NgVideoDevice.idle 3000", "screen");
        assertTrue(failed, failed.contains("\"Deposit result\"") && failed.contains("\"Deposit failed\""));
        String amounts = run("tap netease_mpay__deposit_continue", "screen");
        assertTrue(amounts, amounts.contains("#netease_mpay__user_balance_amount \"30 points\""));
    }

    @Test
    public void expiredLoginStopsTheDepositOrder() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
        openDeposit();
        server.addAccount(uid);
        String out = run("tap ¥6", "screen");
        assertTrue(out, out.contains("Your login has expired"));
    }
}
