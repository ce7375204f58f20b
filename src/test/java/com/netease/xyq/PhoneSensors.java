package com.netease.xyq;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's location, compass and gyro, for runs and tests:
 * `call PhoneSensors.fix LAT LON ACCURACY` (location on: a fix from the GPS and the network provider),
 * `call PhoneSensors.place LAT LON 'ADDRESS'` (a place its geocoder knows, ShadowPhoneGeocoder),
 * `call PhoneSensors.install` (rotation-vector sensors: compass and gyro), `call PhoneSensors.turn
 * DEGREES` (the phone points that way).
 */
public final class PhoneSensors {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private PhoneSensors() {
    }

    public static String fix(Context context, double latitude, double longitude, float accuracy) {
        List<LocationManager> managers = new ArrayList<>();
        for (Context c : new Context[] {context, context.getApplicationContext(), launcher()}) {
            LocationManager m = c == null ? null : (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            if (m != null && !managers.contains(m)) {
                managers.add(m);
            }
        }
        for (String provider : PROVIDERS) {
            for (LocationManager m : managers) {
                shadowOf(m).setProviderEnabled(provider, true);
            }
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(accuracy);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            for (LocationManager m : managers) {
                shadowOf(m).simulateLocation(fix);
            }
        }
        return String.join(",", PROVIDERS);
    }

    public static void place(double latitude, double longitude, String address) {
        ShadowPhoneGeocoder.addPlace(latitude, longitude, address);
    }

    public static void install(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[] {Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE}) {
            if (sensors.getDefaultSensor(type) == null) {
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            }
        }
    }

    /** A rotation about the vertical axis whose azimuth is DEGREES clockwise from north. */
    public static void turn(Context context, float degrees) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            throw new IllegalStateException("the phone has no rotation sensor: call PhoneSensors.install");
        }
        double half = Math.toRadians(degrees) / 2;
        float[] vector = {0f, 0f, (float) -Math.sin(half), (float) Math.cos(half)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, vector)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    /** The launcher, whose location manager the bridge's commands use. */
    private static Context launcher() {
        return ReflectionHelpers.getStaticField(Efunction.class, "myCtx");
    }
}
