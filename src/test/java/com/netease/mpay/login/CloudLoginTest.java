package com.netease.mpay.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.bridge.MPayBridge;

import org.junit.After;
import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** On a cloud-game host the host's mail login logs the game in without the SDK's screens. */
public class CloudLoginTest extends MpayRunTest {

    @After
    public void leaveCloudHost() {
        MPayBridge.hostCloudGame(null);
    }

    private static String uid(String out) {
        Matcher m = Pattern.compile("\\[game\\] loginDone code=0 uid=(\\S+)").matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    /** Each host player gets an account of their own, the same one on each login, and no login screen opens. */
    @Test
    public void hostPlayerLogsInInBackground() {
        MPayBridge.hostCloudGame("alice@example.com");
        String alice = run("sdk login", "screen");
        assertFalse(alice, alice.contains("MpayLoginActivity"));
        String aliceUid = uid(alice);

        MPayBridge.hostCloudGame("bob@example.com");
        String bobUid = uid(run("sdk logout", "call NgVideoDevice.idle 1100", "sdk login"));
        assertFalse(bobUid.equals(aliceUid));

        MPayBridge.hostCloudGame("alice@example.com");
        assertTrue(uid(run("sdk logout", "call NgVideoDevice.idle 1100", "sdk login")).equals(aliceUid));
    }

    /** A host login without its cookie is not sent: the SDK's own login screen opens instead. */
    @Test
    public void incompleteHostLoginFallsBackToTheLoginScreen() {
        MPayBridge.hostCloudGame("");
        String out = run("sdk login", "screen");
        assertFalse(out, out.contains("loginDone"));
        assertTrue(out, out.contains("[start] com.netease.mpay.login.activity.MpayLoginActivity"));
    }
}
