/*
 * Version string plus a User-Agent that combines it with the Android release.
 */
package com.dev.downloader.constant;

import android.os.Build;

public class Version {
    public static final String value = "3.4.6";
    public static final String UA = "Orbit" + "/" + value + " (android " + Build.VERSION.RELEASE + ")";
}
