package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.AasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private static final String UID = "u1";

    private AasServer server;
    private Activity game;
    private final Recorder callback = new Recorder();

    /** Earlier tests of this process leave the module with their game's state. */
    @BeforeClass
    public static void quitEarlierGame() {
        AntiAddiction.getInstance().onGameQuit();
    }

    @Before
    public void setUp() throws Exception {
        server = new AasServer().start();
        server.setNextInterval(60);
        AntiAddiction.onApplicationCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
    }

    @Test
    public void serverTimeoutDuringTimingShowsDialogAndReportsIt() {
        enterRole();
        assertEquals(AasServer.DEFAULT_ALLOWANCE, (long) callback.leftTimes.get(0));

        server.setAllowance(UID, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog dialog = waitForDialog();

        assertEquals("Your play time for today is used up.", messageOf(dialog));
        assertEquals(60, server.getPlayed(UID));
        assertEquals(0L, (long) callback.leftTimes.get(callback.leftTimes.size() - 1));
        int logouts = callback.logouts;
        assertTrue(logouts > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(logouts + 1, callback.logouts);
    }

    @Test
    public void shortPlayTimeShowsCountdownDialogAndTipFloat() {
        server.setAllowance(UID, 600);
        enterRole();

        Dialog countdown = ShadowDialog.getLatestDialog();
        assertEquals("countdown", textOf(countdown.findViewById(R.id.netease_mpay__alert_message)));
        assertEquals("10 min left", textOf(countdown.findViewById(R.id.netease_mpay__left_time)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View tip = game.findViewById(R.id.netease_mpay__aas_tip_float);
        assertTrue(tip.isShown());
        countdown.findViewById(R.id.netease_mpay__i_know).performClick();
        assertFalse(countdown.isShowing());
    }

    @Test
    public void code100LogsOutAfterTheDialog() {
        enterRole();
        server.setCode(UID, 100, "Your account was signed in elsewhere.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog dialog = waitForDialog();

        assertEquals("Your account was signed in elsewhere.", messageOf(dialog));
        assertEquals(0, callback.logouts);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, callback.logouts);
    }

    @Test
    public void code200StopsTimingWithoutDialog() {
        enterRole();
        server.setCode(UID, 200, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> callback.leftTimes.size() > 1);

        assertEquals(Integer.MAX_VALUE, (long) callback.leftTimes.get(1));
        assertNull(AntiAddiction.getInstance().queryAASLeftTime());
        assertNull(ShadowDialog.getLatestDialog());
        long played = server.getPlayed(UID);
        server.setCode(UID, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        idle();
        assertEquals(played, server.getPlayed(UID));
    }

    @Test
    public void code400ResetsTheQueueAndQuits() {
        enterRole();
        server.setCode(UID, 400, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog dialog = waitForDialog();

        assertEquals(1, callback.errors.size());
        assertEquals(EventType.TIMING, GameEvent.fromJson(callback.errors.get(0)).type);
        assertEquals("Play time check failed. Please try again later.", messageOf(dialog));
        assertTrue(AasAppInitializer.loadEvents().isEmpty());
    }

    @Test
    public void roleCheckOfUnverifiedUserAsksForRealnameAndClosingFailsTheCheck() {
        server.setRealnameStatus(UID, 0);
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.updateMainHost(server.getUrl());
        aas.init(game, "g1", null, "netease", null, null, null, callback);
        aas.checkRealnameWithSn("sn1", 1, UID, "r1", 7, "ad", "user1");
        AlertDialog dialog = waitForDialog();

        assertEquals("Please verify your real name first.", messageOf(dialog));
        assertTrue(callback.checks.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("false,false"), callback.checks);
    }

    @Test
    public void playTimeBeforeAnUnexpectedEndIsReportedAtTheNextStart() {
        enterRole();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, server.getPlayed(UID));
        ArrayList saved = AasAppInitializer.loadEvents();
        assertEquals(1, saved.size());
        assertEquals(30, ((GameEvent) saved.get(0)).onlineTime);

        AntiAddiction.getInstance().onGameQuit();
        AntiAddiction restarted = AntiAddiction.getInstance();
        restarted.updateMainHost(server.getUrl());
        restarted.init(game, "g1", null, "netease", null, null, null, callback);
        waitFor(() -> server.getPlayed(UID) == 30);
        waitFor(() -> AasAppInitializer.loadEvents().isEmpty());
    }

    private void enterRole() {
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.updateMainHost(server.getUrl());
        aas.init(game, "g1", null, "netease", null, null, null, callback);
        aas.setAASMode(1, 0, true, "countdown", "header", true);
        aas.roleEnter(AdRecord.create("sn1", 1, UID, "r1", 7, "ad", "user1").withFlags(true, 0));
        waitFor(() -> !callback.leftTimes.isEmpty());
    }

    private static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    static class Recorder implements AasCallback {
        final List<Long> leftTimes = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        final List<String> checks = new ArrayList<>();
        int logouts;

        @Override
        public void onAASLeftTime(boolean applied, long leftTimeSec) {
            leftTimes.add(leftTimeSec);
        }

        @Override
        public void onLogout() {
            logouts++;
        }

        @Override
        public void onCheckResult(boolean isVerifiedAdult, boolean isNeedVerify) {
            checks.add(isVerifiedAdult + "," + isNeedVerify);
        }

        @Override
        public void onRefillRealname(boolean isForce, boolean isFromAdRecord) {
        }

        @Override
        public void onRefreshRealname() {
        }

        @Override
        public void onTimeOut() {
        }

        @Override
        public void onError(int type, String msg) {
            errors.add(msg);
        }
    }
}
