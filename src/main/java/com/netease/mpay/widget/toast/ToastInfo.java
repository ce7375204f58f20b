package com.netease.mpay.widget.toast;

import android.view.View;
import android.widget.Toast;

/** What a custom toast shows and where; offsets are in pixels, the duration a Toast length. */
public abstract class ToastInfo {
    public abstract View getView();

    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    public int getDuration() {
        return Toast.LENGTH_SHORT;
    }
}
