/*
 * Holds package facts about the host app in a lazily created singleton that init(ctx) fills from
 * the PackageManager. Until init runs, each getter returns null, 0 or false. It also turns a
 * launcher icon into a Bitmap: the static helpers do this for any package name, and getAppIcon()
 * does it for the stored package.
 */
package com.netease.ntunisdk.core.others;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {
    private static AppInfo instance;
    private Context context;
    private String packageName;
    private String version;
    private String versionName;
    private String appName;
    private int versionCode;
    private int targetSdkVersion;
    private boolean androidQ = false;
    private boolean target29 = false;

    public static Drawable getAppIcon(Context context, String packageName) {
        if(context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        // A package that is not installed makes getApplicationInfo throw, and that ends in null
        // rather than an exception.
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager
                    .getApplicationInfo(packageName, 0)
                    .loadIcon(packageManager);
        } catch (Exception ignored) {}

        return null;
    }

    public Bitmap getAppIcon() {
        try {
            // Any failure here is caught and yields null. This includes a null drawable from the
            // lookup reaching drawableToBitmap.
            return drawableToBitmap(getAppIcon(context, packageName));
        } catch (Throwable ignored) {}

        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables that report any transparency get ARGB_8888, at 4 bytes a pixel with alpha.
        // Fully opaque ones get RGB_565, at 2 bytes a pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private AppInfo() {}

    public static AppInfo getInstance() {
        if (instance == null) {
            // Double-checked creation: the unsynchronized outer test skips locking once the
            // instance exists.
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }

        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void init(Context ctx) {
        // An Activity is swapped for its application context so this long-lived singleton keeps no
        // Activity alive. Other contexts are stored as given.
        if(ctx instanceof Activity) {
            context = ctx.getApplicationContext();
        } else {
            context = ctx;
        }

        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);


            packageName = packageInfo.packageName;
            // version is the numeric versionCode as text, so 120 becomes "120". String.valueOf
            // turns a null versionName into the text "null".
            version = String.valueOf(packageInfo.versionCode);
            versionName = String.valueOf(packageInfo.versionName);
            versionCode = packageInfo.versionCode;
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
            // Both flags compare against API level 29: androidQ checks the running device, and
            // target29 checks the app's declared targetSdkVersion.
            androidQ = Build.VERSION.SDK_INT >= 29;
            target29 = targetSdkVersion >= 29;
        } catch (Exception ex) {
            // If the package lookup throws, the text fields become empty and the flags take fixed
            // fallbacks: target SDK 28, androidQ true, target29 false. versionCode keeps whatever
            // it held before.
            packageName = "";
            version = "";
            versionName = "";
            targetSdkVersion = 28;
            androidQ = true;
            target29 = false;
        }

        try {
            // The cast fails if the label is a CharSequence other than String. That
            // ClassCastException, like any lookup error, leaves appName empty.
            appName = (String) ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo());
        } catch (Exception ex) {
            appName = "";
        }
    }

    public boolean isAndroidQ() {
        return androidQ;
    }

    public boolean isExtraStorageReady() {
        // Without a prior init there is no context, so storage is reported as not ready.
        if(context == null) {
            return false;
        } else {
            return Utils.isSdCardReady(context);
        }
    }

    public boolean isTarget29() {
        return  target29;
    }
}
