package com.netease.mpay;

/** Told when anti-addiction ends the game session. */
public interface AasExitGameCallback {
    void onAasExitGame();
}
