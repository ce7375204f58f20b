package com.netease.mpay.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.SdkFeatureChecker;

import org.junit.After;
import org.junit.Test;

/**
 * The real-name services of other makers: Alipay's identity check and the face check of the
 * native form, and the YiDun liveness check a real-name web page asks for.
 */
public class RealnameServicesTest extends MpayRunTest {
    private static final String VERIFY = "sdk extend {\"methodId\":\"realnameVerify\"}";
    private static final String DONE = "{\"methodId\":\"realnameVerify\",\"result\":3,\"status\":2}";
    private static final String LIVENESS = "call PageScript.post 'NeteaseMpayJSBridge:{\"method\":\"onYiDunAliveDetect\",\"args\":[\"{}\"]}'";

    @After
    public void forgetAppIds() {
        SdkFeatureChecker.putConfigValue(20001, null);
        SdkFeatureChecker.putConfigValue(20002, null);
    }

    @Test
    public void alipayIdentityVerifiesTheAccount() {
        server.addRealnameOption("xyq", "alipay");
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call SdkFeatureChecker.putConfigValue 20001 2021000000000001", "call MailLogin.login alice@example.com secret1",
                VERIFY, "tap netease_mpay__realname_native_alipay", "screen");
        assertTrue(out, out.contains("[start] com.netease.mpay.login.activity.MpayLoginActivity"));
        assertTrue(out, out.contains("EditText #netease_mpay__realname_native_name"));
        assertFalse(out, out.contains("realname_native_result"));

        out = run("call OpenAuthTask.certify 'Li Lei' 110101199001011234", "tap netease_mpay__realname_native_alipay", "screen");
        assertTrue(out, out.contains("\"Verified: L*****, ID 1****************4\""));
        assertFalse(out, out.contains("extendFuncCall"));
        out = run("tap netease_mpay__realname_native_done");
        assertTrue(out, out.contains(DONE));
        assertTrue(run(VERIFY).contains("\"status\":0"));
    }

    /** Without the game's Alipay app id the check is not started: the form stays, and the pass the person gave waits. */
    @Test
    public void alipayNeedsTheGamesAppId() {
        server.addRealnameOption("xyq", "alipay");
        server.addPasswordAccount("bob@example.com", "secret2");
        String out = run("call MailLogin.login bob@example.com secret2", VERIFY, "call OpenAuthTask.certify 'Han Meimei' 110101199202021234",
                "tap netease_mpay__realname_native_alipay", "screen");
        assertTrue(out, out.contains("EditText #netease_mpay__realname_native_id"));
        assertFalse(out, out.contains("realname_native_result"));

        out = run("call SdkFeatureChecker.putConfigValue 20001 2021000000000002", "tap netease_mpay__realname_native_alipay", "screen");
        assertTrue(out, out.contains("\"Verified: H*********, ID 1****************4\""));
    }

    @Test
    public void faceCheckComesBeforeTheRealName() {
        server.addPasswordAccount("alice@example.com", "secret1");
        server.addFaceCheck("alice@example.com");
        String out = run("call MailLogin.login alice@example.com secret1", VERIFY,
                "type netease_mpay__realname_native_name 'Li Lei'", "type netease_mpay__realname_native_id 110101199001011234",
                "tap netease_mpay__realname_native_submit", "screen");
        assertTrue(out, out.contains("\"Face verification failed\""));
        assertFalse(out, out.contains(DONE));

        out = run("tap netease_mpay__alert_positive", "call GLFaceDetectSDK.facePasses", "tap netease_mpay__realname_native_submit");
        assertTrue(out, out.contains(DONE));
        assertTrue(out, out.contains("[toast] Real-name verification complete"));
    }

    @Test
    public void livenessTokenReachesThePage() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call SdkFeatureChecker.putConfigValue 20002 yidun-business-1", "call MailLogin.login alice@example.com secret1",
                "call PageScript.allowCamera", VERIFY, "tap netease_mpay__realname_native_notice", LIVENESS, "call PageScript.lastScript");
        assertTrue(out, out.contains("[start] com.netease.mpay.YiDunAliveDetectActivity"));
        assertTrue(out, out.contains("onYiDunAliveDetectToken({\"status\":-1})"));

        out = run("call AliveDetector.personPasses", LIVENESS, "call PageScript.lastScript");
        assertTrue(out, out.matches("(?s).*onYiDunAliveDetectToken\\(\\{\"status\":0,\"token\":\"yidun-business-1:[-0-9a-f]{36}\"\\}\\).*"));
    }

    /** Without the game's liveness settings the page's ask is refused on screen and no detection starts. */
    @Test
    public void livenessNeedsTheGamesSettings() {
        server.addPasswordAccount("alice@example.com", "secret1");
        String out = run("call MailLogin.login alice@example.com secret1", VERIFY, "tap netease_mpay__realname_native_notice", LIVENESS, "screen");
        assertTrue(out, out.contains("(-3)"));
        assertFalse(out, out.contains("YiDunAliveDetectActivity"));
        assertEquals(-1, out.indexOf("onYiDunAliveDetectToken"));
    }
}
