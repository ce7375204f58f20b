package com.netease.mpay.extend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;

import org.junit.Test;

/** U2: the channel's extend functions answer the game through extendFuncCall. */
public class ExtendFunctionsTest extends MpayRunTest {
    private String login() {
        String uid = server.addPasswordAccount("alice@example.com", "secret1");
        run("call MailLogin.login alice@example.com secret1", "screen");
        return uid;
    }

    @Test
    public void accountServicesAnswerForTheLoggedInAccount() {
        String uid = login();
        server.setSigned(uid, "alipay");
        String out = run("sdk extend {\"methodId\":\"getUrsLoginTicket\"}",
                "sdk extend {\"methodId\":\"getUrsAuthInfo\",\"ursToken\":\"t1\"}",
                "sdk extend {\"methodId\":\"initMpayDev\"}",
                "sdk extend {\"methodId\":\"getSignStatus\",\"signChannel\":\"alipay\"}",
                "sdk extend {\"methodId\":\"getSignStatus\",\"signChannel\":\"weixin\"}",
                "sdk extend {\"methodId\":\"loginBySdkUid\",\"sdkUid\":\"" + uid + "\"}",
                "screen");
        assertTrue(out, out.matches("(?s).*\"methodId\":\"getUrsLoginTicket\",\"result\":\\{\"ticket\":\"[^\"]+\"}.*"));
        assertTrue(out, out.matches("(?s).*\"result\":\\{\"ursToken\":\"t1\",\"ursDeviceId\":\"[^\"]+\",\"ursDeviceKey\":\"[^\"]+\"}.*"));
        assertTrue(out, out.matches("(?s).*\"methodId\":\"initMpayDev\",\"deviceId\":\"[^\"]+\",\"errCode\":0.*"));
        assertTrue(out, out.contains("\"signChannel\":\"alipay\",\"status\":0}"));
        assertTrue(out, out.contains("\"signChannel\":\"weixin\",\"status\":2}"));
        assertTrue(out, out.contains("\"sdkUid\":\"" + uid + "\",\"errCode\":0,\"errMsg\":\"success\""));
    }

    @Test
    public void withoutAnAccountTheServicesFail() {
        String out = run("sdk extend {\"methodId\":\"loginBySdkUid\",\"sdkUid\":\"nobody\"}",
                "sdk extend {\"methodId\":\"getUrsLoginTicket\"}",
                "sdk extend {\"methodId\":\"showUCDynamicEntry\"}",
                "screen");
        assertTrue(out, out.matches("(?s).*\"sdkUid\":\"nobody\",\"errCode\":[1-9].*"));
        assertTrue(out, out.matches("(?s).*\"methodId\":\"getUrsLoginTicket\",\"errCode\":[1-9].*"));
        assertTrue(out, out.contains("\"methodId\":\"showUCDynamicEntry\",\"result\":{\"code\":1}"));
        assertFalse(out, out.contains("[start]"));
    }
}
