package com.netease.mpay.widget;

import android.app.Dialog;
import android.content.Context;

import com.netease.mpay.Logger2;

/**
 * The base of the SDK's dialogs: showing or closing one whose activity window is already gone
 * is logged instead of crashing the game.
 */
public class BaseDialog2 extends Dialog {
    public BaseDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (RuntimeException e) {
            Logger2.logError(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (RuntimeException e) {
            Logger2.logError(e);
        }
    }
}
