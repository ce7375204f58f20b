package com.netease.mpay;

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

/** An mpay job run from the start: the run harness's lines, with the account server on this machine and the SDK started. */
@RunWith(RobolectricTestRunner.class)
public abstract class MpayRunTest {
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
        Field calls = ActivityTracker.class.getDeclaredField("mApiInvokeTimes");
        calls.setAccessible(true);
        ((Map<?, ?>) calls.get(ActivityTracker.getInstance())).clear();
        // HTTP DNS asks this machine only: its stand-in once a test starts it (HttpDnsService.serve)
        Consts.HTTP_DNS_ENTRY_URL = "http://127.0.0.1:1/hdserver";
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:1";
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
