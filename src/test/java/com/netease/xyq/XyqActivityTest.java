package com.netease.xyq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XyqActivityTest {
    @Test
    public void startShowsTheLauncher() {
        RunHarness harness = new RunHarness();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        harness.setOut(new PrintStream(out, true));
        harness.start();
        harness.handle("screen");
        assertTrue(harness.top() instanceof XyqActivity);
        assertTrue(out.toString(), out.toString().startsWith("activity com.netease.xyq.XyqActivity\n"));
        harness.handle("lua get_packagename");
        assertTrue(out.toString(), out.toString().endsWith("= com.netease.xyq\n"));
    }
}
