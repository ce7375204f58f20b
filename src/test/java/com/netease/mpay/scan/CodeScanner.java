// Stand-in for the UniSDK's QR code scanner module and the phone's camera: it opens on the SDK's
// local broadcast ACTION_OPEN_QRCODE_SCANNER and hands the text the camera reads to the channel.
package com.netease.mpay.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.ntunisdk.SdkNetease;

import static org.robolectric.Shadows.shadowOf;

/**
 * `call CodeScanner.install` (the phone has a camera; the module starts with the game), then `call CodeScanner.read TEXT`:
 * what the camera reads while the scanner is open. Prints the channel's answer as "[scanner] ...".
 */
public final class CodeScanner {
    private static boolean open;
    private static BroadcastReceiver receiver;

    private CodeScanner() {
    }

    public static String install(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
        open = false;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                open = true;
                System.out.println("[scanner] open");
            }
        };
        manager.registerReceiver(receiver, new IntentFilter("ACTION_OPEN_QRCODE_SCANNER"));
        return "installed";
    }

    /** The camera reads text; a closed scanner reads nothing. */
    public static String read(String text) {
        if (!open) {
            return "closed";
        }
        open = false;
        SdkNetease.getInst().onCodeScanned(text, code -> System.out.println("[scanner] done " + code));
        return "read";
    }
}
