/*
 * Static helpers that decide which login and pay channels, SDKs and display modes are usable in
 * the running app. Channel availability combines per-channel rules in isChannelAvailable with a
 * config check in hasOAuthConfig and a platform check in isPlatformAvailable; the platform check
 * short-circuits for channels switched on through setChannelEnabled. Most probes test whether a
 * class can be loaded by name, so an SDK counts as present only if it is on the classpath.
 * Process-wide static state, meaning the config values, the enabled and locked channel sets and
 * the landscape override, is filled by the setters and read by the checks. Orientation, window
 * style, dialog and context-unwrapping helpers share the same class.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.mpay.auth.OAuthClientConfig;
import com.netease.mpay.login.activity.BattleNetLoginActivity;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.SimOperatorUtils;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;
import com.tencent.connect.common.Constants;

import java.security.InvalidParameterException;
import java.util.Locale;

public abstract class SdkFeatureChecker {
    /**
     * Created on the first putConfigValue; getConfigValue reads it for every channel except 4 and
     * 5.
     */
    private static SparseArray configValues;
    /**
     * When true, applyWindowStyle does not apply the landscape window even if the resource config
     * says landscape.
     */
    public static boolean landscapeOverride;

    public static String getConfigString(Context context, int channel) {
        // Casts whatever is stored, so a channel holding an OAuthClientConfig throws
        // ClassCastException here; a missing value returns null.
        return (String) getConfigValue(context, channel);
    }

    private static boolean hasOAuthConfig(Context context, int channel) {
        // A String counts when non-empty and an OAuthClientConfig when isValid says so; null or
        // any other type is logged and gives false.
        Object config = getConfigValue(context, channel);
        boolean result;
        if (config instanceof String) {
            result = !TextUtils.isEmpty((String) config);
        } else if (config instanceof OAuthClientConfig) {
            result = ((OAuthClientConfig) config).isValid();
        } else {
            Logger2.log("isOAuthSupport false, unknown oauth client param type!");
            result = false;
        }
        return result;
    }

    public static boolean isChannelAvailable(Context context, int channel) {

        switch (channel) {
            case 18:
                // Channels 18 and 24 return without the config check; channels 21 and 23 may fall
                // through to it.
                return BattleNetLoginActivity.isInitialized() && isPlatformAvailable(context, channel);
            case 19:
                // Channel 19 is rejected only when it is neither locked nor its app installed.
                // Otherwise the general check below decides.
                if (!isChannelLocked(channel) && !AppInstallChecker.isYixinInstalled(context)) {
                    return false;
                }
                break;
            case 21:
                // When the Douyin SDK is compatible, only the platform check applies; otherwise
                // the general config and platform checks decide.
                if (DouyinSdkChecker.isDouyinSdkCompatible(context)) {
                    return isPlatformAvailable(context, channel);
                }
                break;
            case 23:
                if (!AppInstallChecker.isMowangInstalled()) {
                    return false;
                }
                break;
            case 24:
                // A locked channel 24 is available outright; otherwise the app must be installed
                // and the platform available.
                if (isChannelLocked(channel)) {
                    return true;
                }
                return AppInstallChecker.isDashenInstalled(context)
                        && isPlatformAvailable(context, channel);
            default:
                break;
        }
        // General rule: a usable config and an available platform, for example channel 9 with a
        // non-empty String config and the WeChat SDK present gives true.
        return hasOAuthConfig(context, channel) && isPlatformAvailable(context, channel);
    }

    public static boolean isPlatformAvailable(Context context, int channel) {
        // An enabled channel skips every SDK probe below.
        if (isChannelEnabled(channel)) {
            return true;
        }

        try {
            switch (channel) {
                case 3:
                    return ThirdPartySdkChecker.hasWeiboSdk(context);
                case 4:
                    return ThirdPartySdkChecker.hasFacebookSdk(context);
                case 5:
                    return ThirdPartySdkChecker.hasGoogleSdk(context);
                case 7:
                    return isClassAvailable("com.netease.nis.quicklogin.QuickLogin");
                case 9:
                    return ThirdPartySdkChecker.hasWeixinSdk(context);
                case 10:
                    return ThirdPartySdkChecker.hasQqSdk(context);
                case 18:
                    return ThirdPartySdkChecker.hasBlizzardSdk(context);
                case 19:
                    return isClassAvailable("im.yixin.sdk.api.YXAPIFactory");
                case 21:
                    // Either Douyin path is enough; the two cannot both hold, because the open SDK
                    // path requires the aweme service to be absent.
                    return DouyinSdkChecker.isDouyinSdkCompatible(context) || DouyinSdkChecker.isDouyinOpenSdkUsable(context);
                case 23:
                    return isClassAvailable("com.mostone.open.sdk.MAuthApi");
                default:
                    // Channels without a probe count as available; an Exception thrown by any
                    // probe makes the channel unavailable.
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** The user center's scan entry reads codes with the camera: the device of the running game has one. */
    public static boolean isSupportQRCodeScanner() {
        Context context = SdkContext.getInstance().getActivity();
        // With no current activity the answer is false; FEATURE_CAMERA_ANY is satisfied by a
        // camera facing either way.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasModulesManager() {
        return isClassAvailable("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static boolean hasAlipaySdk() {
        return isClassAvailable("com.alipay.sdk.app.PayTask");
    }

    public static boolean hasBankCardSdk() {
        // Bank card pay relies on the Epay SDK, so it inherits the same API 21 floor.
        return hasEpaySdk();
    }

    public static boolean hasDoulinkSdk() {
        return isClassAvailable("com.bytedance.ttgame.tob.doulink.DoulinkSDK");
    }

    public static boolean hasDyPaySdk() {
        return isClassAvailable("com.ss.android.dypay.api.DyPay");
    }

    public static boolean hasEpaySdk() {
        // Both the class and API 21 (Lollipop) or newer are required.
        return isClassAvailable("com.netease.epay.sdk.core.EpayHelper") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasUnionPaySdk() {
        return isClassAvailable("com.netease.nepaggregate.sdk.unionpay.UnionPayActivity");
    }

    public static boolean hasFaceDetectSdk() {
        return isClassAvailable("com.netease.glfacedetect.GLFaceDetectSDK") && isClassAvailable("com.netease.aoe.AIFaceSuite");
    }

    public static boolean hasNeteaseCoreSdk() {
        // The test-app class short-circuits to true; otherwise both core classes must load.
        if (isClassAvailable("com.example.mpaytest.DemoInstance")) {
            return true;
        }
        return isClassAvailable("com.netease.ntunisdk.base.utils.ResUtils") && isClassAvailable("com.netease.ntunisdk.external.protocol.ProtocolManager");
    }

    public static boolean hasNeteaseSdk() {
        return isClassAvailable("com.netease.ntunisdk.SdkNetease");
    }

    public static boolean hasLivenessSdk() {
        return isClassAvailable("com.netease.nis.alivedetected.AliveDetector") && isClassAvailable("com.bumptech.glide.Glide");
    }

    public static boolean isClassAvailable(String name) {
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            Class.forName(name);
            return true;
        } catch (Exception e) {
            Logger2.log(name + " NOT FOUND!");
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return false;
    }

    public static Object getConfigValue(Context context, int channel) {
        try {
            switch (channel) {
                // Channels 4 and 5 read their ids through GameIconLoader config keys rather than
                // the registry.
                case 4:
                    GameIconLoader iconLoader = new GameIconLoader(context);
                    return iconLoader.getConfig(GameIconLoader.ConfigKey.FACEBOOK_APP_ID);
                case 5:
                    GameIconLoader iconLoader2 = new GameIconLoader(context);
                    return iconLoader2.getConfig(GameIconLoader.ConfigKey.GOOGLE_SERVICE_CLIENT_ID);
                default:
                    // With no registry yet, or no entry for the channel, the value is null; any
                    // Throwable also gives null.
                    return (configValues != null) ? configValues.get(channel) : null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Absent keys read as false; both arrays are created lazily inside the synchronized setters,
     * while reads are not synchronized.
     */
    private static SparseBooleanArray enabledChannels;
    private static SparseBooleanArray lockedChannels;

    private static boolean isChannelEnabled(int channel) {
        return (enabledChannels != null && enabledChannels.get(channel));
    }

    private static boolean isChannelLocked(int channel) {
        return (lockedChannels != null && lockedChannels.get(channel));
    }

    public static synchronized void setChannelEnabled(int channel, boolean enabled) {
        // Enabling stores true and disabling deletes the key, so a disabled channel reads false
        // exactly like one never set.
        if (enabled) {
            if (enabledChannels == null) {
                enabledChannels = new SparseBooleanArray();
            }
            enabledChannels.put(channel, true);
        } else if (enabledChannels != null) {
            enabledChannels.delete(channel);
        }
    }

    public static synchronized void setChannelLocked(int channel, boolean locked) {
        if (locked) {
            if (lockedChannels == null) {
                lockedChannels = new SparseBooleanArray();
            }
            lockedChannels.put(channel, true);
        } else if (lockedChannels != null) {
            lockedChannels.delete(channel);
        }
    }

    public static synchronized void putConfigValue(int channel, Object config) {
        if (configValues == null) {
            configValues = new SparseArray();
        }
        // Replaces any earlier value for the channel; storing null makes getConfigValue return
        // null for it.
        configValues.put(channel, config);
    }

    public static boolean hasAntiAddictionSdk() {
        return isClassAvailable("com.netease.ntunisdk.aas.AntiAddiction");
    }

    public static boolean hasDouyinLinkSdk() {
        return isClassAvailable("com.netease.ntunisdk.SdkDouyinLink");
    }

    public static int defaultOrientation = -1;

    public static int toOrientation(MpayConfig config) {
        if (config == null) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Codes 2, 3 and 4 map to the three landscape variants; a null config and any other code,
        // 1 included, give portrait.
        switch (config.mScreenOrientation) {
            case 2:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case 3:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case 4:
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public static void applyOrientation(Activity activity, MpayConfig config) {
        setOrientationSafely(activity, toOrientation(config));
    }

    public static boolean isFixedOrientation(int orientation) {
        // Accepts the same codes 2, 3 and 4 that toOrientation turns into landscape orientations.
        return orientation == 2
                || orientation == 3
                || orientation == 4;
    }

    public static void setOrientationSafely(Activity activity, int o) {
        try {
            // The request is skipped when the orientation already matches; any exception it raises
            // is logged, not rethrown.
            if (activity.getRequestedOrientation() != o) {
                activity.setRequestedOrientation(o);
            }
        } catch (InvalidParameterException e) {
            Logger2.logException(e);
        } catch (IllegalStateException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public static boolean isLandscapeConfig(Context context) {
        try {
            // The boolean resource selects landscape; if it cannot be read, the result defaults to
            // true.
            return context.getResources().getBoolean(R.bool.netease_mpay__config_landscape);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return true;
    }

    // Returns true for domestic (China) users, false for overseas users
    public static boolean isDomesticUser(Context context) {
        // A null context counts as overseas; for example a China Mobile SIM gives true whatever
        // the locale, and a locale with country CN gives true without one.
        if (context == null) {
            return false;
        }
        // Priority 1: sim operator
        if(SimOperatorUtils.isChinaMobile(context)) {
            return true;
        }
        // Priority 2: system locale
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if(country != null && country.equalsIgnoreCase("CN")) {
            return true;
        }
        return false;  // overseas
    }

    public static boolean resolveLandscape(Activity activity, MpayConfig config) {
        boolean isLandscapeConfig = SdkFeatureChecker.isLandscapeConfig(activity);
        // A null config becomes -1, so only mode 1 inverts the resource flag: resource landscape
        // true with mode 1 gives false.
        int mode = (config != null) ? config.mScreenOrientation : -1;
        if (mode != 1) {
            return isLandscapeConfig;
        }
        return !isLandscapeConfig;
    }

    public static void setLandscapeOverride(boolean landscape) {
        landscapeOverride = landscape;
    }

    public static void applyWindowStyle(Context context, Window window) {
        // A landscape resource applies the landscape window unless overridden, an override resets
        // the window instead, and a portrait resource leaves the window untouched.
        if(shouldUseLandscape(context)) {
            ViewUtils.applyLandscapeWindow(window);
        } else if(isLandscapeConfig(context)) {
            ViewUtils.resetWindow(window);
        }
    }

    private static boolean shouldUseLandscape(Context context) {
        return !landscapeOverride && isLandscapeConfig(context);
    }

    public static boolean isWeixinPaySupported(Context context) {
        try {
            // The host app must include its own .wxapi.WXPayEntryActivity; platform check 9 then
            // applies, and an enabled channel 9 passes it.
            Class.forName(context.getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (Exception e) {
            return false;
        }
        return isPlatformAvailable(context, 9);
    }

    public static boolean hasDouyinMiniSdk() {
        return isClassAvailable("com.netease.ntunisdk.SdkDouyinMini");
    }

    public static boolean hasRelatedLoginSdk() {
        return isClassAvailable("com.netease.mobile.link.relatelogin.RelatedLoginHandler");
    }

    public static void preloadEpayH5(FragmentActivity activity) {
        // Preloading runs only when the Epay class loads; any failure inside it is logged.
        if (isClassAvailable("com.netease.epay.sdk.core.EpayHelper")) {
            try {
                EpayHelper.h5cPreload(activity);
            } catch (Throwable t) {
                Logger2.logException(t);
            }
        }
    }

    public static String getEpaySdkVersion() {
        // EpayHelper is referenced only after the class check, so without the SDK the version is
        // the empty string.
        return isClassAvailable("com.netease.epay.sdk.core.EpayHelper") ? EpayHelper.getSdkVerisonName() : "";
    }

    public static Context unwrapContext(Context context) {
        // A plugin proxy is replaced by the activity it wraps; any other context is returned
        // unchanged.
        if(context instanceof PluginActivityProxy){
            return ((PluginActivityProxy)context).getOriginActivity();
        }
        return context;
    }

    public static Activity unwrapActivity(Activity activity) {
        if(activity instanceof PluginActivityProxy){
            return ((PluginActivityProxy)activity).getOriginActivity();
        }
        return activity;
    }

    public static Dialog createAlertDialog(Context context, boolean handleTouchOutside) {
        final BaseDialog2 alertDialog = new BaseDialog2(context, ResourceUtils.getStyleId(R.style.NeteaseMpay_AlertDialog));
        // The dialog is shown before its window is styled; styling failures are logged and the
        // shown dialog is still returned.
        alertDialog.show();
        ResourceUtils.play(2);

        try {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Throwable t) {
            Logger2.logException(t);
        }
        return alertDialog;
    }

    public static boolean filterAuthFlag(boolean auth, String productCode) {
        // The product code "game_auth" always turns the flag off; other codes keep the caller's
        // value.
        if ("game_auth".equals(productCode)) {
            return false;
        }
        return auth;
    }

    public static void applyLoginTheme(Activity activity) {
        // The style id goes through ResourceUtils, so the theme follows the current resource
        // mapping.
        activity.setTheme(ResourceUtils.getStyleId(R.style.NeteaseMpay_Login_LoginTheme));
    }

    public abstract static class DouyinSdkChecker {
        public static boolean isDouyinSdkCompatible(Context context) {
            boolean android5Lower = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            // Fails only when both the device API and the target SDK exceed 33: device 34 with
            // target 33 passes, both at 34 fails.
            boolean targetSdk34Higher = Build.VERSION.SDK_INT > 33
                    && PermissionUtils.getTargetSdkVersion(context) > 33;
            if (android5Lower || targetSdk34Higher) {
                return false;
            }
            // Beyond the version gates, compatibility needs the aweme service class.
            return hasAwemeService();
        }

        private static boolean hasAwemeService() {
            return isClassAvailable("com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService");
        }

        public static boolean isDouyinOpenSdkUsable(Context context) {
            return hasOpenApiSdk();
        }

        private static boolean hasOpenApiSdk() {
            // The open SDK path counts only when the aweme service class is absent.
            if (hasAwemeService()) {
                return false;
            }
            return isClassAvailable("com.bytedance.sdk.open.douyin.api.DouYinOpenApi");
        }

        public static String getDouyinChannelType(Context context) {
            // "ttgame" wins over "open"; a null context or neither SDK gives the empty string.
            if (context == null) {
                return "";
            } else if (isDouyinSdkCompatible(context)) {
                return "ttgame";
            } else if (isDouyinOpenSdkUsable(context)) {
                return "open";
            } else {
                return "";
            }
        }
    }

    public abstract static class ThirdPartySdkChecker {
        public static boolean hasQqSdk(Context context) {
            try {
                // Reading DEFAULT_UIN touches Constants directly before the reflective read below.
                String defaultUin = Constants.DEFAULT_UIN;
                String QQ_SDK_VERSION = "3.5.14.lite";
                // Only the exact version string "3.5.14.lite" counts; any reflection failure gives
                // false.
                return QQ_SDK_VERSION.equals(Constants.class.getField("SDK_VERSION")
                        .get(Constants.class));
            } catch (Exception e) {
                return false;
            }
        }

        public static boolean hasFacebookSdk(Context context) {
            GameIconLoader iconLoader = new GameIconLoader(context);
            return iconLoader.hasConfig(GameIconLoader.ConfigKey.FACEBOOK_APP_ID) && isClassAvailable("com.facebook.FacebookSdkVersion");
        }

        public static boolean hasWeixinSdk(Context context) {
            try {
                // The host app's .wxapi.WXEntryActivity must exist before the SDK constant is
                // read.
                Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity");
                Integer value = (Integer) com.tencent.mm.opensdk.constants.Build.class.getField("SDK_INT").get(com.tencent.mm.opensdk.constants.Build.class);
                Logger2.log("weixinSdkInt = " + value);
                // Only the one SDK_INT value the code accepts passes; any other build of the SDK
                // gives false.
                return value.intValue() == 638064384;

            } catch (Exception e) {
                return false;
            }
        }

        public static boolean hasGoogleSdk(Context context) {
            GameIconLoader iconLoader = new GameIconLoader(context);
            // Needs the client id, the GMS version config and the GoogleApiClient class.
            return iconLoader.hasConfig(GameIconLoader.ConfigKey.GOOGLE_SERVICE_CLIENT_ID) &&
                    iconLoader.hasConfig(GameIconLoader.ConfigKey.GOOGLE_GMS_VERSION) &&
                    isClassAvailable("com.google.android.gms.common.api.GoogleApiClient");
        }

        public static boolean hasWeiboSdk(Context context) {
            return isClassAvailable("com.sina.weibo.sdk.openapi.IWBAPI");
        }

        public static boolean hasBlizzardSdk(Context context) {
            // Devices below API 21 are rejected before the class probe.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            return isClassAvailable("com.blizzard.mobile.auth.MobileAuth");
        }
    }

    
}
