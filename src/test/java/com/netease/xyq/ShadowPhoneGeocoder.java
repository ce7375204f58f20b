package com.netease.xyq;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoding service under Robolectric: it knows the places that PhoneSensors.place gave it
 * and answers a coordinate with those within a kilometre, the nearest first.
 */
@Implements(Geocoder.class)
public class ShadowPhoneGeocoder {
    private static final float RANGE_METRES = 1000f;
    private static final List<Address> places = new ArrayList<>();

    static synchronized void addPlace(double latitude, double longitude, String line) {
        Address place = new Address(Locale.getDefault());
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setAddressLine(0, line);
        places.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected synchronized List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("no such coordinate: " + latitude + " " + longitude);
        }
        List<Address> near = new ArrayList<>();
        for (Address place : places) {
            if (distance(place, latitude, longitude) <= RANGE_METRES) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
        return near.subList(0, Math.min(maxResults, near.size()));
    }

    private static float distance(Address place, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), latitude, longitude, result);
        return result[0];
    }

    @Resetter
    public static synchronized void reset() {
        places.clear();
    }
}
