/*
 * Static helpers for channel classification, login diagnostic logging, argument and string
 * conversion, app relaunch, class and base-version feature checks, MD5 hex digests and
 * request-signing headers. Most of them read state from the SdkMgr singleton, and the class keeps
 * no state of its own.
 */
package com.netease.ntunisdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class NeteaseUtils {

    public static boolean isNeteaseChannel() {
        return !is3rdLoginChannel();
    }

    public static boolean is3rdLoginChannel() {
        return is3rdLoginChannel(SdkMgr.getInst().getChannel());
    }

    /**
     * A null or empty channel, or either of the two listed names, counts as non-third-party, so
     * isNeteaseChannel also returns true when no channel is set.
     */
    public static boolean is3rdLoginChannel(@Nullable String channel) {
        return !TextUtils.isEmpty(channel) && !"netease".equals(channel) && !"external_netease".equals(channel);
    }

    public static void printCurrentLoginDoneInfo() {
        String loginChannel = SdkMgr.getInst().getChannel();
        String payChannel = SdkMgr.getInst().getPayChannelByPid("1");
        String appChannel = SdkMgr.getInst().getAppChannel();
        String platform = SdkMgr.getInst().getPlatform();
        // The five-part builder holds the first pieces, and the rest are appended in order,
        // producing a single log line of key=value pairs.
        StringBuilder builder = StringBuildHelper.newBuilder5(
                "CHECK_LOGIN_DONE_INFO login_channel=",
                loginChannel,
                ", pay_channel=",
                payChannel,
                ", app_channel=");
        builder.append(appChannel);
        builder.append(", platform=");
        builder.append(platform);
        builder.append(", source_app_channel=");
        String sourceAppChannel = SdkMgr.getInst().getPropStr("PRI_SAC");
        builder.append(sourceAppChannel);
        builder.append(", source_platform=");
        builder.append(SdkMgr.getInst().getPropStr("PRI_SP"));
        String message = builder.toString();
        UniSdkUtils.d("UniSDK netease", message);
    }

    @NonNull
    public static Map<String, Object> objArgs2Map(@Nullable Object[] args) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs, and an odd-length or null array gives an empty
        // map. Keys go through String.valueOf, so a null key becomes "null". A repeated key keeps
        // its last value: {"a",1,"a",2} gives {a=2}.
        if (args != null && args.length % 2 == 0) {
            for (int i = 0; i < args.length; i += 2) {
                map.put(String.valueOf(args[i]), args[i + 1]);
            }
        }
        return map;
    }

    public static void relaunchApp(Activity activity, boolean kill) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            Log.e("AppUtils", "Didn't exist launcher activity.");
            return;
        }
        // The flags clear the existing task so the launcher activity starts fresh. It is started
        // from the Application context, which needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.getApplication().startActivity(intent);
        if (!kill) {
            return;
        }
        // The process is killed only after the relaunch has been requested and only when kill is
        // true.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void resetNtErrorInfo() {
        // The three error props are cleared by setting them to empty strings, not by removing
        // them.
        SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "");
        SdkMgr.getInst().setPropStr("NT_ERROR_SUB_CODE", "");
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", "");
    }

    @NonNull
    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    @NonNull
    public static String getTopLevelDomain(@NonNull String url) {
        // Keeps only the scheme and authority, so user info and port remain while path, query and
        // fragment are dropped.
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public static boolean isClassInstalled(String className) {
        try {
            // Class.forName also runs the class's static initialisers. Any failure, including an
            // error thrown there, is reported as not installed.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSupportNewClientLog() {
        // A missing BASE_VERSION_CODE reads as 0, so the new client log is then unsupported.
        int baseVersion = SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0);
        return baseVersion >= 188 && isClassInstalled("com.netease.ntunisdk.base.utils.clientlog.ClientLog");
    }

    public static String stringMD5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] hash = digest.digest();
            char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            char[] hexs = new char[hash.length * 2];
            int k = 0;
            for (byte b : hash) {
                // b is sign-extended to int, and the mask keeps only the high nibble, so byte 0xAB
                // (-85) yields 'a' then 'b'. The result is 32 lowercase hex characters, or "" if
                // MD5 is unavailable.
                hexs[k++] = chars[b >>> 4 & 15];
                hexs[k++] = chars[b & 15];
            }
            return new String(hexs);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static boolean isSupportXGasNonceSign() {
        // True for the base version string 1.8.5 in any letter case, or when the
        // interface-protection feature is present.
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    public static void addJFGasSign(HTTPQueue.QueueItem queueItem, String secret, Map<String, String> headers, String bizAppName) throws Exception {
        // Adds headers to the given map in place. With nonce signing it uses the secure-header
        // path; otherwise it adds a single X-Client-Sign HMAC-SHA256 signature over the method,
        // URL and secret. Exceptions from either path reach the caller.
        if (NeteaseUtils.isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(headers, bizAppName, queueItem.method, queueItem.url, secret, true);
        } else {
            headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(bizAppName, Crypto.getSignSrc(queueItem.method, queueItem.url, secret)));
        }
    }
}
