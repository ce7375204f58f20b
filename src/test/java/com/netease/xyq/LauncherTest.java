package com.netease.xyq;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/** The launcher started as the device starts it, with what the engine stand-in sends to the game captured. */
public abstract class LauncherTest {
    protected final ByteArrayOutputStream game = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected ActivityController<XyqActivity> controller;
    protected XyqActivity activity;

    @Before
    public void start() {
        stdout = System.out;
        System.setOut(new PrintStream(game, true));
        controller = Robolectric.buildActivity(XyqActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    /** The engine's Lua call. */
    protected static String lua(String name, String... args) {
        return Efunction.LuaCall(name, String.join("\b\n\b", args));
    }

    /** Everything sent to the game so far. */
    protected String sent() {
        shadowOf(Looper.getMainLooper()).idle();
        return game.toString();
    }
}
