// Stand-in for the game engine's host activity (the Messiah engine's NativeActivity), which is not
// rebuilt here: it keeps the current activity for the statics that the Java side calls, and an empty view
// takes the place of the engine's drawing surface.
package com.netease.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MessiahNativeActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static MessiahNativeActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(new FrameLayout(this));
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public static boolean queryPermission(String permission) {
        return current != null && current.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission) {
        if (current != null) {
            current.requestPermissions(new String[] {permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /** The display's rotation, one of Surface.ROTATION_0..270. */
    public static int getScreenOrientation() {
        return current == null ? 0 : current.getWindowManager().getDefaultDisplay().getRotation();
    }
}
