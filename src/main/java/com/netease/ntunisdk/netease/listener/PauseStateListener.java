package com.netease.ntunisdk.netease.listener;

/** Told when the game's activity pauses or resumes. */
public interface PauseStateListener {
    void onPauseStateChanged(boolean paused);
}
