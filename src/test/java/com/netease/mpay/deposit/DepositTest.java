package com.netease.mpay.deposit;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** M22: a deposit from the user center's entry: amount, deposit order, channel, result. */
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
    public void expiredLoginStopsTheDepositOrder() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1");
        openDeposit();
        server.addAccount(uid);
        String out = run("tap ¥6", "screen");
        assertTrue(out, out.contains("Your login has expired"));
    }
}
