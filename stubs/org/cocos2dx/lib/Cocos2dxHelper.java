// Stand-in for the game engine's cocos2d-x helper: the statics the Java side calls, printing what the game would receive.
package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;

import java.io.File;

/**
 * The engine host calls {@link #init(Context)} before the Java side runs; the directories, the
 * media scanner, the orientation, the permission check and the heading sensor all use that context.
 * Every message for the game is one line on System.out: "[game] NAME ARG ...", one space before
 * each argument.
 */
public class Cocos2dxHelper {
    private static Context sContext;
    private static SensorManager sSensorManager;
    private static HeadingListener sHeadingListener;

    /** Keeps the host's context; the files dir becomes the data and writable directory. */
    public static void init(Context context) {
        sContext = context;
    }

    /** Hands an event with its payload to the game's Lua side. */
    public static void sendMessageToLua(String event, String payload) {
        toGame(event, payload);
    }

    public static String getCocos2dxDataDirectory() {
        return context().getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return context().getFilesDir().getAbsolutePath();
    }

    /** Longitude first, then latitude, accuracy in metres and the source tag. */
    public static void location_pos_change(double longitude, double latitude, float accuracy, String type) {
        toGame("location_pos_change", longitude, latitude, accuracy, type);
    }

    /** 1 provider disabled, 2 enabled, 3 status changed. */
    public static void location_state_change(int state) {
        toGame("location_state_change", state);
    }

    /** The context's current Configuration.orientation (1 portrait, 2 landscape). */
    public static int getOrientationValue() {
        return context().getResources().getConfiguration().orientation;
    }

    /** Asks the media scanner to add the file, so it shows in the gallery. */
    public static void broadcastNewPicture(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context().sendBroadcast(intent);
    }

    public static void onSetVideoResult(String videoPath) {
        toGame("onSetVideoResult", videoPath);
    }

    public static void onSetVideoZoneResult(String videoPath) {
        toGame("onSetVideoZoneResult", videoPath);
    }

    public static void onSetVideoClose(String errorInfo) {
        toGame("onSetVideoClose", errorInfo);
    }

    /** type: 1 gallery, 2 camera; an empty path means nothing was picked. */
    public static void onSetCameraResult(String path, int type) {
        toGame("onSetCameraResult", path, type);
    }

    public static boolean get_microphone_permission() {
        return context().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Listens to the rotation-vector sensor, or the orientation sensor where there is none, and
     * sends "heading_change DEGREES" (0 to 360, one decimal) each time the rounded value changes.
     * Does nothing when the device has neither sensor or listening has already started.
     */
    public static synchronized void headingStart() {
        if (sHeadingListener != null) {
            return;
        }
        SensorManager manager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        if (sensor == null) {
            return;
        }
        HeadingListener listener = new HeadingListener();
        if (manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)) {
            sSensorManager = manager;
            sHeadingListener = listener;
        }
    }

    public static synchronized void headingStop() {
        if (sHeadingListener != null) {
            sSensorManager.unregisterListener(sHeadingListener);
            sHeadingListener = null;
            sSensorManager = null;
        }
    }

    private static Context context() {
        if (sContext == null) {
            throw new IllegalStateException("Cocos2dxHelper.init(Context) was not called by the engine host");
        }
        return sContext;
    }

    private static void toGame(String name, Object... args) {
        StringBuilder line = new StringBuilder("[game] ").append(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        System.out.println(line);
    }

    private static class HeadingListener implements SensorEventListener {
        private final float[] rotation = new float[9];
        private final float[] orientation = new float[3];
        private float last = Float.NaN;

        @Override
        public void onSensorChanged(SensorEvent event) {
            float degrees;
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                SensorManager.getOrientation(rotation, orientation);
                degrees = (float) Math.toDegrees(orientation[0]);
            } else {
                degrees = event.values[0];
            }
            degrees = Math.round(((degrees % 360f + 360f) % 360f) * 10f) / 10f;
            if (degrees == 360f) {
                degrees = 0f;
            }
            if (degrees != last) {
                last = degrees;
                toGame("heading_change", degrees);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
