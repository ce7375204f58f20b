/*
 * Holds process-wide static SDK settings and lookup lists that the rest of the SDK shares; it has
 * no instances. The server mode is fixed lazily. After a reset, whichever of getServerMode or
 * setServerMode runs first decides it. Later calls leave it unchanged until resetServerMode
 * restores the unset marker -1. The nested override class keeps a forced platform and accepts only
 * platform 2 or 5.
 */
package com.netease.mpay;

import com.netease.mpay.task.ApiPrefetchMobileTask;
import com.netease.mpay.widget.AlipayInstallChecker;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppConfig {

    public static final List deviceList = Arrays.asList(new String[]{"V417IR", "W528JS"});

    private static int tag_serverMode = - 1;
    public static synchronized int getServerMode() {
        // -1 means unset; the first read locks the mode to 0, so any later setServerMode call has
        // no effect.
        if (tag_serverMode == - 1) {
            tag_serverMode = 0;
            Logger2.log("init server mode : " + tag_serverMode);
        }

        return tag_serverMode;
    }
    public static synchronized void resetServerMode() {
        tag_serverMode = - 1;
    }
    public static synchronized void setServerMode(int serverMode)
    {
        if (tag_serverMode == - 1) {
            // Only 1 is kept; any other requested value becomes 0. Example: setServerMode(3)
            // stores 0.
            tag_serverMode = (1 != serverMode ? 0 : serverMode);
            Logger2.log("set server mode : " + tag_serverMode);
        }
    }

    public static SdkConfig sdkConfig = SdkConfig.getInstance();
    public static Boolean isOverseas = false;
    public static Boolean isTestMode = false;
    public static boolean isInitialized = false;
    public static boolean isReportEnabled = true;
    public static Boolean isLogEnabled = false;
    public static Boolean isNetworkBlocked = false;
    public static Boolean isSandbox = false;

    // 服务域名地址
    public static String mkeyHost = "service.keyhost.example";
    public static Boolean isAutoLogin = false;

    public static int channelType = 0;
    public abstract static class MuMuPlatformOverride {
        private static int forcePlatform = - 1;

        private static boolean isMuMuPlatform(int platform) {
            return platform == 5 || platform == 2;
        }

        public static int getForcedPlatform() {
            return forcePlatform;
        }
        public static boolean isForceMuMuEnabled() {
            // Even with an accepted forced platform, the override reports disabled unless the
            // install check passes.
            if (!AlipayInstallChecker.isInstalled()) {
                return false;
            }
            return isMuMuPlatform(forcePlatform);
        }
        public static void updateForcePlatform(int platform) {
            StringBuildHelper.logStringInt("updateForceMuMuPlatform : ", platform);
            // Values other than 2 or 5 are logged and ignored, which leaves the previous forced
            // platform (initially -1) in place.
            if (isMuMuPlatform(platform)) {
                forcePlatform = platform;
            } else {
                Logger2.log("WARNING: forceMuMuPlatform not support the platform yet");
            }
        }
    }

    public static Boolean isLegacyMode = false;

    public static boolean isCacheEnabled = false;

    public static ApiPrefetchMobileTask.PrefetchData pendingTask = null;

    public static String productEnvironmentKey = "Mpay_Product_Environment";

    /**
     * Double-brace initialization creates an anonymous ArrayList subclass filled with boxed
     * Integer platform ids; the two lists below are built the same way.
     */
    public static final List forcePlatforms = new ArrayList() {{
        add(1);
        add(7);
        add(24);
        add(25);
    }};

    public static final List supportedPlatforms = new ArrayList(){{
        add(17);
        add(2);
        add(30);
        add(31);
    }};

    public static final List defaultPlatforms = new ArrayList(){{
        add(17);
    }};

    public static String encryptedSecret = "EEwMMEXxpjBrS64jWY3Vd5TF24uEo7lb";

    public static String suffix = "";

    public static String defaultChannel = "default";

    public static ArrayList pendingList = new ArrayList();

}
