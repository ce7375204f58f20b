package com.netease.xyq;

import android.os.Bundle;

import com.netease.game.MessiahNativeActivity;

/**
 * The game's launcher: the engine's host activity, joined to the Java side of the game.
 */
public class XyqActivity extends MessiahNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
