/*
 * Applies real-name and sauth data carried by a QR-code login. processQrExtraData reads the
 * SAUTH_JSON string inside extra_unisdk_data, URL-decodes and base64-decodes it, then passes its
 * realname field to processQrRealnameInfo and the whole object to processQrSauthJson. The
 * real-name step sets the derived-channel properties and REAL_NAME_VERIFIED. The sauth step
 * forwards each non-reserved, non-empty entry to setJFSauth and records its key. All state lives
 * in static fields shared across calls.
 */
package com.netease.ntunisdk.netease;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.SdkNetease;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对扫码登录进行实名认证的处理逻辑。
 */
public final class QrRealnameProcessor {
    private static final String ID = "UniSDK netease";
    
    @NonNull
    public static final HashSet<String> sauthKeys = new HashSet<>();

    @NonNull
    public static final ChannelInfo channelInfo = new ChannelInfo();

    /**
     * Keys that processQrSauthJson never forwards.
     */
    public static final List<String> reservedKeys = Arrays.asList(
                "gameid", "login_channel", "app_channel", "platform", "sdkuid", "udid", "sessionid", "sdk_version",
                "is_unisdk_guest", "ip", "aim_info", "source_app_channel", "source_platform", "client_login_sn"
    );


    public static void applySrcAppChannel(@NonNull JSONObject realname) {
        String srcAppChannel = realname.optString("src_app_channel");
        String srcAppChannel2 = realname.optString("src_app_channel2");
        // A non-empty src_app_channel2 wins. For example, "a" and "b" give "b". When both are
        // missing, an empty string is written to both properties.
        if(!TextUtils.isEmpty(srcAppChannel2)){
            channelInfo.derivedChannel = srcAppChannel2;
        } else {
            channelInfo.derivedChannel = srcAppChannel;
        }
        SdkMgr.getInst().setPropStr("DERIVE_CHANNEL", channelInfo.derivedChannel);
        SdkMgr.getInst().setPropStr("APP_CHANNEL", channelInfo.derivedChannel);
    }

    public static void processQrRealnameInfo(@NonNull String realnameStr) {
        try {
            JSONObject realname = new JSONObject(realnameStr);
            applySrcAppChannel(realname);
            
            int realnameType = realname.optInt("realname_type", -1);
            
            /*
             * >= 18 已成年
             * <= 0  未知
             * 1-17  未成年
             */
            int age = realname.optInt("age", -1);
            
            int verified = -1;
            
            // A non-negative realname_type takes precedence; age is consulted only when the type
            // is missing or negative.
            if(realnameType >= 0) {
                UniSdkUtils.d(ID, "processQrRealnameInfo realnameType:" + realnameType);
                // Type 0 maps to 2, type 1 to 1, and type 2 to 0. Any other non-negative type,
                // such as 3, leaves -1, which is then stored as 0.
                switch (realnameType) {
                    case 0:
                        verified = 2;
                        break;
                    case 2:
                        verified = 0;
                        break;
                    case 1:
                        verified = 1;
                        break;
                }
            } else {
                // Age 20 gives 2 and age 17 gives 1. Age 0, a negative age or a missing age leaves
                // the result unknown.
                if(age <= 0) {
                    verified = -1;
                } else {
                    UniSdkUtils.d(ID, "processQrRealnameInfo age:" + age);
                    verified = age >= 18 ? 2 : 1;
                }
            }
            
            // An unknown result is stored as 0, the same value that realname_type 2 produces.
            if(verified != -1) {
                SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", verified);
            } else {
                SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", 0);
            }
        } catch (JSONException e) {
            StringBuildHelper.logJsonError(e, new StringBuilder("processQrRealnameInfo JSONException:"), ID);
        }
    }

    
    public static void processQrExtraData(@NonNull JSONObject data) {
        try {
            String unisdkExtschem =  data.optString("extra_unisdk_data");
            // A missing extra_unisdk_data returns silently.
            if(TextUtils.isEmpty(unisdkExtschem)) {
                return;
            } else {
                JSONObject unisdkObj = new JSONObject(unisdkExtschem);
                String sauthJson = unisdkObj.optString("SAUTH_JSON");
                // URL decoding comes before base64 decoding. The bytes are turned into text with
                // the platform default charset, and any exception is logged by the catch below.
                sauthJson = URLDecoder.decode(sauthJson, "UTF-8");
                sauthJson =  new String(Base64.decode(sauthJson, Base64.DEFAULT));
                UniSdkUtils.d(ID, "processQrUniSDKExtraData sauthJson:" + sauthJson);
                if(TextUtils.isEmpty(sauthJson)) {
                    return;
                }

                JSONObject sauthObj = new JSONObject(sauthJson);
                String realname = sauthObj.optString("realname");
                UniSdkUtils.d(ID, "processQrUniSDKExtraData sauthJson realname:" + realname);
                // The realname field is itself a JSON string and is parsed separately.
                if(!TextUtils.isEmpty(realname)){
                    processQrRealnameInfo(realname);
                }
                
                // Runs even when realname is empty, so sauth keys are still applied.
                processQrSauthJson(sauthObj);
            }
        } catch(Exception e) {
            UniSdkUtils.d(ID, "processQrUniSDKExtraData Exception:" + e.getMessage());
        }
    }

    public static void processQrSauthJson(@NonNull JSONObject sauthObj){ 
        UniSdkUtils.d(ID, "processQrUniSDKSauthJson");
        try {
            Iterator<String> keys = sauthObj.keys();
            while(keys.hasNext()){
                String key = keys.next();
                if(reservedKeys.contains(key)) {
                    continue;
                }

                // An empty value is neither forwarded nor added to sauthKeys.
                String value = sauthObj.getString(key);
                if(!TextUtils.isEmpty(value)){
                    UniSdkUtils.d(ID, "processQrUniSDKSauthJson: " + key + ", " + value);
                    SdkNetease.getInst().setJFSauth(key, value, false);
                    sauthKeys.add(key);
                }
            }
        } catch(JSONException e) {
           StringBuildHelper.logJsonError(e, new StringBuilder("processQrUniSDKSauthJson JSONException:"), ID);
        }
    }

    
    /**
     * Plain mutable holder for channel data, shared through the static channelInfo.
     */
    public static final class ChannelInfo {
        public String derivedChannel;
        public String sourceChannel;
        public int realnameStatus = -1;
        public String extraKey, extraValue;
    }
}
