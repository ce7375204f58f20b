package com.netease.mpay.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.SessionToken;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The channel's extend functions answer the game through extendFuncCall. */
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

    private static String field(String out, String methodId, String name) {
        Matcher m = Pattern.compile("\"methodId\":\"" + methodId + "\".*?\"" + name + "\":\"([^\"]+)\"").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @Test
    public void deviceTicketUrsPidAndSessionAnswerTheGame() {
        server.setUrsProduct("xyq", "3001");
        String before = run("sdk extend {\"methodId\":\"getDeviceTicket\"}", "sdk extend {\"methodId\":\"loadMpaySession\"}",
                "sdk extend {\"methodId\":\"getUrsPid\"}");
        assertTrue(before, before.contains("{\"methodId\":\"getDeviceTicket\",\"errCode\":1,"));
        assertTrue(before, before.contains("{\"methodId\":\"loadMpaySession\",\"respCode\":0,\"respMsg\":\"success\",\"errCode\":1,"));
        assertTrue(before, before.contains("{\"methodId\":\"getUrsPid\",\"ursPid\":\"3001\"}"));

        login();
        String alice = run("sdk extend {\"methodId\":\"getDeviceTicket\"}", "sdk extend {\"methodId\":\"loadMpaySession\"}");
        assertTrue(alice, alice.contains("\"methodId\":\"loadMpaySession\",\"respCode\":0,\"respMsg\":\"success\",\"errCode\":0,\"errMsg\":\"success\"}"));
        server.addPasswordAccount("bob@example.com", "secret2");
        run("call MailLogin.login bob@example.com secret2", "screen");
        String bob = run("sdk extend {\"methodId\":\"getDeviceTicket\"}");
        assertNotEquals(field(alice, "getDeviceTicket", "result"), field(bob, "getDeviceTicket", "result"));
    }

    @Test
    public void aGameWithoutAMailServiceProductHasNoUrsPid() {
        String out = run("sdk extend {\"methodId\":\"getUrsPid\"}");
        assertTrue(out, out.matches("(?s).*\\{\"methodId\":\"getUrsPid\",\"errCode\":3,\"errMsg\":\"[^\"]+\"}.*"));
    }

    @Test
    public void aValidSessionIsKeptAndAnExpiredOneRenewed() {
        String uid = login();
        AccountStorage storage = new AccountStorage(harness.top(), "xyq");
        assertFalse(storage.sessions().getToken(uid).isValid());
        run("sdk extend {\"methodId\":\"loadMpaySession\"}");
        SessionToken first = storage.sessions().getToken(uid);
        assertTrue(first.isValid());
        run("sdk extend {\"methodId\":\"loadMpaySession\"}");
        assertEquals(first.token, storage.sessions().getToken(uid).token);
        first.expiresAt = 1;
        storage.sessions().saveToken(uid, first);
        run("sdk extend {\"methodId\":\"loadMpaySession\"}");
        SessionToken renewed = storage.sessions().getToken(uid);
        assertTrue(renewed.isValid());
        assertNotEquals(first.token, renewed.token);
    }
}
