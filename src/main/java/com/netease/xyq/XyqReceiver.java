package com.netease.xyq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery through ACTION_BATTERY_CHANGED. The level is a percentage, -1 until the
 * first report; the state is a BatteryManager.BATTERY_STATUS_* value.
 */
public class XyqReceiver extends BroadcastReceiver {
    private static final XyqReceiver instance = new XyqReceiver();

    private Context mContext;
    private int mLevel = -1;
    private int mState = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public static XyqReceiver getInstance() {
        return instance;
    }

    /**
     * Registers once with the application behind the context, so a later activity of the game
     * keeps the same registration; the sticky report counts at once.
     */
    public void setContext(Context context) {
        Context app = context.getApplicationContext();
        if (app == mContext) {
            return;
        }
        mContext = app;
        Intent sticky = app.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            onReceive(app, sticky);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            mLevel = level * 100 / scale;
        }
        mState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, mState);
    }

    public int getBatteryLevel() {
        return mLevel;
    }

    public int getBatteryState() {
        return mState;
    }
}
