package com.netease.mpay.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with the caller's own view, shown by the app while in front, so it appears also when
 * the app's notifications are turned off; long or short as asked.
 */
public class NotificationOffToast extends Toast {
    public NotificationOffToast(Context context, boolean longDuration) {
        super(context.getApplicationContext());
        setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
