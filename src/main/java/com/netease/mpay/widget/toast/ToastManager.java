package com.netease.mpay.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** Shows a ToastInfo as a custom-view toast at the top centre, moved by its offsets. */
public class ToastManager {
    private final Context context;

    public ToastManager(Context context) {
        this.context = context;
    }

    public void show(final ToastInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, info.getXOffset(), info.getYOffset());
                toast.setDuration(info.getDuration());
                toast.setView(info.getView());
                toast.show();
            }
        });
    }
}
