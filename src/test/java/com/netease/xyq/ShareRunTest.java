package com.netease.xyq;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shares from the start: through the share SDK, through the UniSDK, and to QQ / QZone. */
@RunWith(RobolectricTestRunner.class)
public class ShareRunTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final RunHarness harness = new RunHarness();
    private PrintStream stdout;

    @Before
    public void startGame() {
        stdout = System.out;
        PrintStream printed = new PrintStream(output, true);
        System.setOut(printed);
        harness.setOut(printed);
        harness.start();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** Runs the harness lines; returns what they printed, the game's messages among them. */
    private String run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            harness.handle(line);
        }
        byte[] printed = output.toByteArray();
        return new String(printed, from, printed.length - from);
    }

    @Test
    public void weiboSharesOrCancelsInItsApp() throws Exception {
        String missing = run("lua has_share_platform Weibo", "lua share_msg Weibo 0 title 'hello weibo'");
        assertTrue(missing, missing.contains("[game] OnShareResult {\"pf\":\"Weibo\",\"result\":3,\"errorMsg\":\"app not installed\"}"));
        assertFalse(missing, missing.contains("[start]"));

        String asked = run("call PhoneApps.install com.sina.weibo", "lua has_share_platform Weibo",
                "lua share_msg Weibo 0 title 'hello weibo'", "screen");
        assertTrue(asked, asked.contains("= 1\n") && asked.contains("\"com.sina.weibo: share \"hello weibo\"\""));
        assertFalse(asked, asked.contains("OnShareResult"));
        String shared = run("tap Allow");
        assertTrue(shared, shared.contains("[new intent] com.netease.xyq.XyqActivity\n[game] OnShareResult {\"pf\":\"Weibo\",\"result\":0}"));
        assertTrue(harness.top() instanceof XyqActivity);

        File picture = new File(harness.top().getFilesDir(), "fight.png");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        String cancelled = run("lua share_img Weibo 0 title 'a picture' " + picture.getPath() + " 80", "tap Cancel");
        assertTrue(cancelled, cancelled.contains("[start] com.netease.mpay.login.PhoneApps$AppScreen"));
        assertTrue(cancelled, cancelled.contains("[game] OnShareResult {\"pf\":\"Weibo\",\"result\":1}"));
    }

    @Test
    public void uniSdkShareGoesThroughTheShareSdkPlatform() {
        String missing = run("lua msy_share_with_json 2 '{\"title\":\"t\",\"message\":\"m\"}'");
        assertTrue(missing, missing.contains("[game] OnMsyShareResult {\"app_stype\":2,\"result\":999,\"reason\":\"share platform not installed\"}"));

        run("call PhoneApps.install com.sina.weibo");
        String shared = run("lua msy_share_with_json 2 '{\"title\":\"t\",\"message\":\"from json\"}'", "screen", "tap Allow");
        assertTrue(shared, shared.contains("\"com.sina.weibo: share \"from json\"\""));
        assertTrue(shared, shared.contains("[game] OnMsyShareResult {\"app_stype\":0,\"result\":0,\"reason\":\"\"}"));
        assertFalse(shared, shared.contains("OnShareResult"));
        String cancelled = run("lua msy_share_friend 2 t 'from friend' '' '' '' false", "tap Cancel");
        assertTrue(cancelled, cancelled.contains("[game] OnMsyShareResult {\"app_stype\":0,\"result\":-1,\"reason\":\"\"}"));

        String link = run("lua msy_share_with_json 2 '{\"title\":\"t\",\"message\":\"m\",\"link\":\"http://127.0.0.1/x\"}'");
        assertTrue(link, link.contains("\"result\":-1,\"reason\":\"ShareArgs wrong! Not support url share type\"}"));
        assertFalse(link, link.contains("[start]"));

        String other = run("call PhoneApps.install com.twitter.android", "lua msy_share_with_json 5 '{\"title\":\"t\",\"message\":\"m\"}'");
        assertTrue(other, other.contains("[game] OnMsyShareResult {\"app_stype\":0,\"result\":-1,\"reason\":\"no share platform in channel netease\"}"));
    }

    @Test
    public void qqShareReachesItsListener() {
        ShadowLog.clear();
        run("lua share_msg_qq QQ title summary http://127.0.0.1/t ''");
        assertEquals("qq share error: -6 QQ is not installed", lastShareLog());

        String asked = run("call PhoneApps.install com.tencent.mobileqq", "lua share_msg_qq QQ title summary http://127.0.0.1/t ''", "screen");
        assertTrue(asked, asked.contains("\"com.tencent.mobileqq: share to QQ \"title\"\""));
        run("type edit x", "tap Allow");
        assertEquals("qq share complete: {\"ret\":0,\"targetUrl\":\"http:\\/\\/127.0.0.1\\/t\"}", lastShareLog());

        String zone = run("lua share_msg_qq QZone 'zone title' '' http://127.0.0.1/z http://127.0.0.1/a.png", "screen", "tap Cancel");
        assertTrue(zone, zone.contains("\"com.tencent.mobileqq: share to QZone \"zone title\"\""));
        assertEquals("qq share cancelled", lastShareLog());
        assertTrue(harness.top() instanceof XyqActivity);
    }

    private static String lastShareLog() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xyqmobile")) {
            if (item.msg.startsWith("qq share ")) {
                last = item.msg;
            }
        }
        return last;
    }
}
