package com.netease.mpay;

import androidx.annotation.Nullable;

/** Outcome of the user center entry that the game opens. */
public interface UCEntryCallback {
    void onClose();

    void onFailure(int code);

    void onRealnameStatus(@Nullable Boolean isRealNameAuthed, @Nullable Integer ageLevel);
}
