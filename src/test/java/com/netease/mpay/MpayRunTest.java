package com.netease.mpay;

import static org.junit.Assert.assertTrue;

import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.server.AccountServer;
import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.xyq.RunHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An mpay job run from the start: the run harness's lines, with the account server on this machine and the SDK started. */
@RunWith(RobolectricTestRunner.class)
public abstract class MpayRunTest {
    private static final Pattern LOGIN_DONE = Pattern.compile("\\[game\\] loginDone code=0 uid=(\\S+)");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected final RunHarness harness = new RunHarness();
    protected AccountServer server;

    @Before
    public void startGame() throws IOException, ReflectiveOperationException {
        forgetProcessState();
        server = new AccountServer().start();
        harness.setOut(new PrintStream(output, true));
        harness.start();
        run("call ServerAddress.setServerUrl " + server.getUrl(), "sdk prop JF_GAMEID xyq", "sdk init");
    }

    /**
     * The SDK keeps its loaded config and the times of the last API calls for the process, which
     * outlives a test (the clock starts again with each): each test starts with none.
     */
    public static void forgetProcessState() throws ReflectiveOperationException {
        ConfigLoader.getInstance().clear();
        forgetApiCalls();
        // HTTP DNS asks this machine only: its stand-in once a test starts it (HttpDnsService.serve)
        Consts.HTTP_DNS_ENTRY_URL = "http://127.0.0.1:1/hdserver";
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:1";
    }

    /** Forgets the times of the last API calls: the next call of each is let through. */
    protected static void forgetApiCalls() throws ReflectiveOperationException {
        Field calls = ActivityTracker.class.getDeclaredField("mApiInvokeTimes");
        calls.setAccessible(true);
        ((Map<?, ?>) calls.get(ActivityTracker.getInstance())).clear();
    }

    /** Empties a static field that keeps a value for the process (a cache): its next use loads it anew. */
    protected static void forgetStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The uid the game is told of, waiting for the login's requests to finish. */
    protected String loginUid(String out) {
        for (int i = 0; i < 20 && !LOGIN_DONE.matcher(out).find(); i++) {
            out += run("call NgVideoDevice.idle 100");
        }
        Matcher m = LOGIN_DONE.matcher(out);
        assertTrue(out, m.find());
        return m.group(1);
    }

    @After
    public void stopServer() {
        AntiAddiction.getInstance().onGameQuit();
        server.stop();
    }

    /** Runs the harness lines; returns what they printed. */
    protected String run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            harness.handle(line);
        }
        byte[] printed = output.toByteArray();
        return new String(printed, from, printed.length - from);
    }
}
