package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.R;

import org.junit.Test;

/** A mobile number and the SMS code the server sent to it (type 7, and the two-page type 14). */
public class MobileLoginTest extends MpayRunTest {

    private String sendCode(String mobile) {
        return run("type netease_mpay__mobile_editor " + mobile, "tap netease_mpay__login_rule_unchecked",
                "tap netease_mpay__login_get_sms", "screen");
    }

    private String typeCode(String code) {
        return run("type netease_mpay__editor " + code);
    }

    /** A new number agrees to the terms, a wrong code is refused, the sent code logs the game in. */
    @Test
    public void smsCodeLogsIn() {
        run("sdk login");
        String sent = sendCode("13800138000");
        assertTrue(sent, sent.contains("netease_mpay__alert_message"));
        assertTrue(run("tap Agree").contains("[toast] SMS code sent"));

        String wrong = typeCode("000000".equals(server.getSentCode("13800138000")) ? "111111" : "000000");
        assertTrue(wrong, wrong.contains("[toast] Wrong or expired verification code."));
        assertFalse(wrong, wrong.contains("loginDone"));

        String right = typeCode(server.getSentCode("13800138000"));
        assertTrue(right, right.contains("[game] loginDone code=0 uid=user"));
        assertTrue(right, right.contains("13800138000, welcome back"));
    }

    /** A code sent with a wrong last digit is mended with the delete key: the mended code is sent too and logs in. */
    @Test
    public void codeMendedWithDeleteKeyLogsIn() {
        run("sdk login");
        sendCode("13800138000");
        run("tap Agree");
        String code = server.getSentCode("13800138000");
        EditText editor = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .iterator().next().findViewById(R.id.netease_mpay__editor);
        editor.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        for (int key : new int[] {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_0 + code.charAt(5) - '0'}) {
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        String out = run("screen");
        assertTrue(out, out.contains("[game] loginDone code=0 uid=user"));
    }

    /** A number that is no mobile number is refused on the page: no code is sent. */
    @Test
    public void badNumberIsRefused() {
        run("sdk login");
        String out = sendCode("12345");
        assertTrue(out, out.contains("Please enter your mobile number"));
        assertNull(server.getSentCode("12345"));
    }

    /**
     * The two-page login (type 14): the page offers the other channels and refuses a number that is
     * no mobile number; its code page refuses a wrong code and logs in with the sent one.
     */
    @Test
    public void twoPageLoginLogsIn() {
        server.enableMobile2Login("xyq");
        String login = run("sdk login", "screen");
        assertTrue(login, login.contains("#netease_mpay__login_other_channels_three_and_more")
                && login.contains("\"Email account\"") && login.contains("\"Guest\""));
        String bad = run("tap netease_mpay__login_rule_unchecked", "type netease_mpay__mobile_editor 12345",
                "tap netease_mpay__login_get_sms", "type netease_mpay__mobile_editor ''", "tap netease_mpay__login_get_sms");
        assertTrue(bad, bad.split("\\[toast] Please enter your mobile number", -1).length == 3);
        assertNull(server.getSentCode("12345"));
        String page = run("type netease_mpay__mobile_editor 13900139000", "tap netease_mpay__login_get_sms", "screen");
        assertTrue(page, page.contains("netease_mpay__alert_message"));
        String codePage = run("tap Agree", "screen");
        assertTrue(codePage, codePage.contains("netease_mpay__mobile2_sms_login"));

        String wrong = typeCode("000000".equals(server.getSentCode("13900139000")) ? "111111" : "000000");
        assertTrue(wrong, wrong.contains("[toast] Wrong or expired verification code."));
        String right = typeCode(server.getSentCode("13900139000"));
        assertTrue(right, right.contains("[game] loginDone code=0 uid=user"));
    }

    /**
     * The channel row's Mobile entry of the two-page login opens its own page: the number field and
     * its button, the host's number check, then the code page logs in.
     */
    @Test
    public void mobileEntryPageLogsIn() {
        server.enableMobile2Login("xyq");
        String page = run("sdk login", "tap netease_mpay__login_rule_unchecked", "tap netease_mpay__login_type_icon#3", "screen");
        assertTrue(page, page.contains("EditText #netease_mpay__mobile_editor") && page.contains("#netease_mpay__login \"Log in\""));
        String bad = run("type netease_mpay__mobile_editor 12345", "tap netease_mpay__login",
                "type netease_mpay__mobile_editor ''", "tap netease_mpay__login");
        assertTrue(bad, bad.split("\\[toast] Please enter your mobile number", -1).length == 3);
        run("type netease_mpay__mobile_editor 13600136000", "tap netease_mpay__login", "tap Agree");
        String right = typeCode(server.getSentCode("13600136000"));
        assertTrue(right, right.contains("[game] loginDone code=0 uid=user"));
        assertTrue(run("sdk prop UIN").contains("= user"));
    }
}
