/*
 * Efunction is a string-based command bridge between the game's Lua scripts and Android. LuaCall
 * lowercases a command name, splits the packed argument string with ParseArgs2, and reflectively
 * calls the public method of that name on the singleton, returning its String result. Work that
 * finishes later, such as payments, shares, authorisation, location, video capture and identity
 * checks, reports back through Cocos2dxHelper.sendMessageToLua with a named Lua callback and a
 * string or JSON payload. setContext must run before any command, because it stores the static
 * Context that most commands cast to Activity and creates the recorder, music player, audio
 * manager and step listener. The activity hooks onResume, onStop and onDestroy start and stop the
 * file observer, the media observer, the step counter and LocationWrap, which the init_* commands
 * create.
 */
package com.netease.xyq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.netease.environment.EnvManager;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.game.MessiahNativeActivity;
import com.netease.gl.authsdk.auth.AuthHelper;
import com.netease.gl.authsdk.auth.AuthOrderlyClearCallback;
import com.netease.gl.authsdk.auth.ErrorResult;
import com.netease.gl.glidentify.GLIdentifySdk;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.constant.Source;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Social;
import com.netease.mhxyhtb.MhxyhtbWidget1;
import com.netease.mhxyhtb.MhxyhtbWidget2;
import com.netease.mhxyhtb.MhxyhtbWidget3;
import com.netease.mhxyhtb.MhxyhtbWidget4;
import com.netease.mhxyhtb.MhxyhtbWidget5;
import com.netease.ntsharesdk.OnShareEndListener;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.paylib.UniPaymentSDK;
import com.netease.ntunisdk.paylib.api.H5PayParams;
import com.netease.ntunisdk.paylib.api.PaymentCallback;
import com.netease.ntunisdk.paylib.api.PaymentRequest;
import com.netease.ntunisdk.paylib.api.PaymentResult;
import com.netease.ntunisdk.paylib.api.PaymentType;
import com.netease.ntunisdk.util.cutout.CutoutUtil;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.ngvideo.NgVideoCallback;
import com.netease.unisdk.ngvideo.NgVideoManager;
import com.netease.unisdk.ngvideo.data.NgPhotoManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxRecorder;
import org.belnofen.widget.WidgetProvider3572745343;
import org.belnofen.widget.WidgetProvider3572745344;
import org.belnofen.widget.api.WidgetApi;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnShareEndListener because setContext registers the singleton with ShareMgr, so every
 * share started through ShareMgr ends in onShareEnd, which forwards the outcome to Lua as
 * OnShareResult.
 */
public class Efunction implements OnShareEndListener {
    public static final int GENERAL_ORDER_REQUEST_CODE = 4097;
    public static final int SCANNER_REQUEST_CODE = 60001;
    static final int IMAGE_PICKER_ACTIVITY = 10003;
    /**
     * Built eagerly in the static initializer, so getInstance never returns null and LuaCall
     * always has a target. Field initialisers such as mHandler therefore run on whichever thread
     * first loads the class.
     */
    private static Efunction instance = new Efunction();
    /**
     * Shared by every command. Paths that cast it to Activity (shares, payments, orientation,
     * location, webview-free UI work) require setContext to have received an Activity.
     */
    private static Context myCtx;
    /**
     * Created only when still null, so a second setContext keeps the existing step listener and
     * its count, while recoder and music are replaced on each call.
     */
    private static XyqListener mSetpListener;
    private static Cocos2dxRecorder recoder;
    private static Cocos2dxMusic music;
    //voice_amr
    private static AudioManager audiomanager;
    /**
     * Pairs checkPauseMusic with checkResumeMusic so that audio focus is requested once and
     * abandoned once, even when several recordings or playbacks overlap.
     */
    private static boolean isMusicPause = false;
    /**
     * Written by set_push_notify_enable. It is public and static so that code outside this class
     * can read the switch without the singleton.
     */
    public static boolean enablePush = true;
    private static CCVoiceEngine voiceEngine = new CCVoiceEngine();
    private static Tencent mTencent;
    /**
     * Message.what values that tell mHandler whether a message carries a payV2 result map or an
     * ali_check Boolean. The same number is echoed to Lua as the "flag" field.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private XyqObserver mXyqObserver;
    private ScreenshotContentObserver mScreenObserver;
    private LocationManager locationManager;
    private String locationProvider;
    private LocationWrap mLocationWrap;
    private BaseUiListener mTencentListener;
    private NgVideoCallback mCallback;
    private NgPhotoManager.OnPhotoDoneCallback mNgvideoPhotoCallback;
    /**
     * Handler() with no Looper binds to the looper of the thread that runs the static initializer.
     * Results from the pay and check worker threads are posted here so that onAliResult is raised
     * on that thread rather than on the worker.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // One JSON reply serves both message kinds: flag, ret, msg and order_info. A message
            // with any other what value still produces a reply, with flag 0 and empty strings.
            JSONObject j = new JSONObject();
            String ali_result = "";
            String ali_msg = "";
            String ali_order = "";
            int flag = 0;
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in ali_pay. PayResult parses
                    // it, the result text becomes order_info, and the whole result's toString
                    // becomes msg.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    ali_msg = payResult.toString();
                    ali_order = resultInfo;
                    flag = SDK_PAY_FLAG;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ali_result = "1";
                        Log.d("xyqmobile", "支付成功");
                    } else if(TextUtils.equals(resultStatus, "8000")) {
                        ali_result = "2";
                        Log.d("xyqmobile", "支付结果确认中");
                    } else {
                        ali_result = "-1";
                        Log.d("xyqmobile", "支付失败");
                    }
                    break;
                }
                // msg.obj is the Boolean posted by ali_check: true gives ret "1" and false gives
                // "0". This case is the last one in the switch, so having no break does not fall
                // into other code.
                case SDK_CHECK_FLAG: {
                    flag = SDK_CHECK_FLAG;
                    ali_result = "1";
                    if(!((boolean)msg.obj)) {
                        ali_result = "0";
                    }
                }
            }
            try {
                j.put("flag", flag);
                j.put("ret", ali_result);
                // Removes every double quote from both texts before they are put into the JSON, so
                // Lua receives them without quote characters.
                j.put("msg", ali_msg.replace("\"",""));
                j.put("order_info", ali_order.replace("\"",""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callLuaFunc("onAliResult", j.toString());
        };
    };

    /**
     * A single callback shared by start_general_order, start_general_order_by_activity,
     * start_general_order_by_intent and onActivityResultByGeneralOrder. Every path therefore
     * reports through the same four Lua events.
     */
    private AuthOrderlyClearCallback mAuthOrderCallback = new AuthOrderlyClearCallback() {
        @Override
        public void onSuccess() {
            callLuaFunc("OnGeneralOrderSuccess", "");
        }
        @Override
        public void onError(List<ErrorResult> errorResults) {
            // Each ErrorResult becomes "code:message_source_silence|". Source is 2 when the error
            // comes from Mkey, 1 when it comes from GLkey and 0 otherwise; silence is 1 or 0. For
            // example, one GLkey error with code 5, message "x" and no silence gives "5:x_1_0|".
            // An empty list reports "1003:0" instead.
            if (errorResults.size() > 0) {
                String errStr = "";
                for (int e = 0; e < errorResults.size(); e++) {
                    ErrorResult err = errorResults.get(e);
                    int errorSource = err.isFromMkey() ? 2 : (err.isFromGLkey() ? 1 : 0);
                    int errorSilence = err.isSilence() ? 1 : 0;
                    errStr += err.getCode() + ":" + err.getMessage() + "_" + errorSource + "_" + errorSilence + "|";
                }
                callLuaFunc("OnGeneralOrderError", errStr);
            } else {
                callLuaFunc("OnGeneralOrderError", "1003:0");
            }

        }
        @Override
        public void onCancel() {
            callLuaFunc("OnGeneralOrderCancel", "");
        }

        @Override
        public void onChoose(List<Intent> authIntents) {
            // Key app names are concatenated with no separator. Lua is told about the choice, and
            // then login continues automatically with the first intent when there is at least one.
            String str = "";
            for (int i=0; i<authIntents.size(); i++) {
                str += AuthHelper.getKeyAppName(authIntents.get(i));
            }
            callLuaFunc("OnGeneralOrderAuthChoose", str);
            Log.d("GeneralOrder", "onChoose" + str);
            if (authIntents.size() > 0) {
                start_general_order_by_intent(authIntents.get(0));
            }
        }
    };

    /**
     * Used only by location_start and location_stop. Fixes are tagged "default", and state codes
     * are 1 when the provider is disabled, 2 when it is enabled and 3 on a status change.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(), location.getAccuracy(), "default");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Cocos2dxHelper.location_state_change(1);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Cocos2dxHelper.location_state_change(2);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Cocos2dxHelper.location_state_change(3);
        }
    };

    /**
     * Paired with location_start_by_provider("gps") and location_stop_by_provider("gps"). It uses
     * the same state codes as locationListener but tags fixes "gps".
     */
    private final LocationListener locationListenerGps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(), location.getAccuracy(), "gps");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Cocos2dxHelper.location_state_change(1);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Cocos2dxHelper.location_state_change(2);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Cocos2dxHelper.location_state_change(3);
        }
    };

    /**
     * Paired with the "network" branches of location_start_by_provider and
     * location_stop_by_provider. Fixes are tagged "network".
     */
    private final LocationListener locationListenerNetwork = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Cocos2dxHelper.location_pos_change(location.getLongitude(), location.getLatitude(), location.getAccuracy(), "network");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Cocos2dxHelper.location_state_change(1);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Cocos2dxHelper.location_state_change(2);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Cocos2dxHelper.location_state_change(3);
        }
    };

    /**
     * Registered by init_location2("amap"). The AMapLocation's toString is sent to OnAMapResult,
     * or the literal "null" when the SDK delivers no location.
     */
    private final AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                Log.d("amap location", location.toString());
                callLuaFunc("OnAMapResult", location.toString());
            } else {
                Log.d("amap location", "定位失败");
                callLuaFunc("OnAMapResult", "null");
            }
        }
    };

    /**
     * Passed to LocationWrap by start_location2("android"), which runs only when mLocationWrap
     * exists, so the dereference here has a wrapper. A disabled provider is reported as
     * "disable:<provider>", enabling is only logged, and status changes are ignored.
     */
    private final LocationListener mLocationListener2 = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("android location change", "change");
            Log.d("android location change", mLocationWrap.getLocationString(location));
            callLuaFunc("OnAndroidLocationResult", mLocationWrap.getLocationString(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("android location disable", provider);
            callLuaFunc("OnAndroidLocationResult", "disable:" + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("android location enabled", provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public static Efunction getInstance(){
        return instance;
    }

    /**
     * Private so that the eager static instance stays the only Efunction. LuaCall and ShareMgr
     * both depend on that single object.
     */
    private Efunction() {
    };

    /**
     * Restarts the file observer and re-registers the media observer when the activity resumes.
     * Both steps do nothing until init_file_observer or init_media_observer has created them.
     */
    public void onResume() {
        if (mXyqObserver != null) {
            mXyqObserver.startWatching();
        }
        start_media_observer(new String[0]);
    }

    /**
     * Mirrors onResume and also halts the step counter if it is listening. That relies on
     * setContext having created mSetpListener.
     */
    public void onStop() {
        if (mXyqObserver != null) {
            mXyqObserver.stopWatching();
        }
        stop_media_observer(new String[0]);
        if (mSetpListener.getIsListening()) {
            mSetpListener.stop();
        }
    }

    /**
     * Releases both LocationWrap back ends. Nothing happens if init_location2 never ran.
     */
    public void onDestroy() {
        if(mLocationWrap != null) {
            mLocationWrap.destroyAMapLocation();
            mLocationWrap.destroyAndroidLocation();
        }
    }

    /**
     * Must be called before any LuaCall command. Besides storing the context, it creates the
     * recorder and music player used by the voice commands and wires ShareMgr's end callback to
     * the singleton.
     */
    public static void setContext(Context ctx) {
        myCtx = ctx;
        recoder = new Cocos2dxRecorder(ctx);
        music = new Cocos2dxMusic(ctx);
        audiomanager = (AudioManager) myCtx.getSystemService(Context.AUDIO_SERVICE);
        XyqReceiver.getInstance().setContext(ctx);
        ShareMgr.getInst().setContext(ctx);
        ShareMgr.getInst().setShareEndListener(instance);
        if (mSetpListener == null)
            mSetpListener = new XyqListener(ctx);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx);

        // The native registration runs last, after all static fields it might reach are set.
        NativeRegisterClass();
    }

    /**
     * In Java "\b" is a backspace character, so the pattern is the literal three-character
     * separator backspace, newline, backspace. String.split drops trailing empty parts;
     * ParseArgs2, which LuaCall uses, keeps them.
     */
    public static String[] ParseArgs(String args) {
        return args.split("\b\n\b");

    }

    /**
     * Returns an empty array for an empty argument string or for one longer than 10240 characters.
     * A command that reads args[0] then fails inside invoke, and LuaCall returns "".
     */
    public static String[] ParseArgs2(String args) {
        if(args.length() <= 0 || args.length() > 10240)
            return new String [0];

        List<String> parts = new ArrayList<String>();
        int startIdx = 0;
        while(true) {
            // Scans for the separator manually so that empty fields survive. For example,
            // "a\b\n\bb\b\n\b" yields ["a", "b", ""], whereas split would give ["a", "b"].
            int idx = args.indexOf("\b\n\b", startIdx);
            if(idx == -1)
                break;

            parts.add(args.substring(startIdx, idx));
            // Moves past the separator, which is three characters long.
            startIdx = idx+3;
        }

        parts.add(args.substring(startIdx));
        return parts.toArray(new String[0]);
    }

    /**
     * Dispatches by name. The name is lowercased, so "Filter_Chat" resolves to filter_chat, and
     * only public methods taking exactly one String[] can be reached. Void commands such as
     * ali_pay make invoke return null, which is passed back as null rather than "".
     */
    public static String LuaCall(String func, String args) {
        String lfunc = func.toLowerCase();
        Log.d("cocos2d-x", "LuaCall length:" + lfunc.length() + " " + args.length());
        Log.d("cocos2d-x", "LuaCall:" + lfunc);
        String[] parts = null;
        try {
            parts = ParseArgs2(args);
        } catch (Exception e) {
            Log.d("cocos2d-x", "LuaCall ParseArgs Err");
            return "";
        }
        Log.d("cocos2d-x", "LuaCall ok:" + lfunc + " \nparam_len:" + parts.length);
        try {
            // The cast to Object makes the array the single argument instead of letting it be
            // spread as varargs, which would fail the argument count.
            String ret = (String) instance.getClass().getMethod(lfunc, String[].class).invoke(instance, (Object) parts);
            return ret;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Any exception thrown by a command arrives wrapped here. Apart from the artificial
            // case, it is logged and the bridge returns "".
            Throwable targetExc = e.getTargetException();
            targetExc.printStackTrace();
            // 只有 raise_bug 人为抛出的异常继续向上抛
            String targetMsg = targetExc.getMessage();
            // Only the text before the first colon is compared. For example, raise_bug's
            // "artificial:boom" matches, while a message with no colon is compared as a whole.
            if (targetMsg != null && targetMsg.split(":")[0].equals("artificial")) {
                throw (RuntimeException) targetExc;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The chat filter commands run FilterChat, which the host sets up with FilterChat.setContext.
     */
    public String filter_chat(String[] args) {
        // Filters the single text argument with the shared FilterChat instance and returns the
        // filtered text unchanged to Lua.
        return FilterChat.getInstance().filter(args[0]);
    }

    public String chatfilter_clear(String[] args) {
        FilterChat.getInstance().clear();
        return "";
    }

    public String chatfilter_add_forbid(String[] args) {
        FilterChat.getInstance().add_forbid(args[0]);
        return "";
    }

    public String chatfilter_add_replace(String[] args) {
        FilterChat.getInstance().add_replace(args[0]);
        return "";
    }

    public String chatfilter_create_rule(String[] args) {
        FilterChat.getInstance().create_rule(args[0]);
        return "";
    }

    public String chatfilter_add_rule_with_key(String[] args) {
        // Passes a key (args[0]) and a rule (args[1]) to FilterChat. chatfilter_filter_with_key
        // later selects a rule set by that key.
        FilterChat.getInstance().add_rule_re(args[0], args[1]);
        return "";
    }

    public String chatfilter_filter_with_key(String[] args) {
        return FilterChat.getInstance().filter_with_key(args[0], args[1]);
    }

    //分享QQ
    public String share_msg_qq(String[] args) {

        // The UI listener is created on first use and reused afterwards. Arguments: [0] is "QQ" or
        // "QZone", [1] the title, [2] an optional summary (skipped when empty), [3] the target
        // URL, and [4] the image URL(s). Any other target builds the bundle but sends nothing.
        if (mTencentListener == null){
            mTencentListener = new BaseUiListener();
        }
        Log.e("xyqmobile", "share_msg_qq");
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", args[1]);
        if (args[2].length() > 0) {
            params.putString("summary", args[2]);
        }
        params.putString("targetUrl", args[3]);//分享的链接
        params.putString("appName", "梦幻互通版");
        if (args[0].toString().equals("QQ")) {
            if (args.length >= 5 && args[4].length() > 0)
                params.putString("imageUrl", args[4]);
            mTencent.shareToQQ((Activity) myCtx, params, mTencentListener);
        } else if (args[0].toString().equals("QZone")) {
            // QZone takes a comma-separated list, so "a.jpg,b.jpg" becomes two image entries. This
            // branch always reads args[4], so with fewer than five arguments the command fails and
            // LuaCall returns "".
            ArrayList<String> imageList = new ArrayList<>(Arrays.asList(args[4].split(",")));
            params.putStringArrayList("imageUrl", imageList);

            mTencent.shareToQzone((Activity) myCtx, params, mTencentListener);
        }
        return "";
    }

    //分享消息
    public String share_msg(String[] args) {
        // Arguments: [0] platform, [1] to_blog flag, [2] title, [3] text. Only the QQ share
        // receives the Activity and a fixed link; other platforms use ShareMgr's context-free
        // overload.
        ShareArgs ah = new ShareArgs();
        ah.setValue("title", args[2]);
        ah.setValue("text", args[3]);
        ah.setValue("to_blog", args[1]);
        Log.v("xyqmobile", "msg = " + args[0].toString() + " qq is QQ");
        if (args[0].toString().equals("QQ")) {
            ah.setValue("url", "http://share.example/m/");
            ShareMgr.getInst().share(ah, args[0], (Activity) myCtx);
        } else
            ShareMgr.getInst().share(ah, args[0]);
        return "";
    }

    //分享图片
    public String share_img(String[] args) {
        // Needs at least five arguments: platform, to_blog, title, text and image path. An
        // optional sixth argument sets the JPEG quality.
        if(args.length < 5){
            Log.d("xyqmobile", "share_img args error ");
            return "";
        }
        ShareArgs ah = new ShareArgs();
        ah.setValue("title", args[2]);
        ah.setValue("text", args[3]);
        ah.setValue("to_blog", args[1]);
        if (args[0].toString().equals("QQ")) {
            ah.setValue("url", "http://share.example/m/");
            ah.setValue("img_path", args[4]);
            ShareMgr.getInst().share(ah, args[0], (Activity) myCtx);
        } else {
            String path = args[4];
            int target_size = 90;
            // The quality is read only when exactly six arguments arrive. A non-numeric value is
            // logged and the default of 90 stays.
            if(args.length == 6) //有指定质量
            {
                try {
                    target_size = Integer.parseInt(args[5]);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            Bitmap bitmap = null;
            File f = new File(path);
            if (!f.exists()) {
                Log.d("xyqmobile", "the img path " + path + " is not exists");
            } else {
                // The image is compressed to JPEG at target_size and decoded again, so the shared
                // bitmap carries that quality's loss. If decoding returns null, the compress call
                // throws, the exception is caught, and a null img_data is still set.
                bitmap = BitmapFactory.decodeFile(path);
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, target_size, os);
                    byte[] tmp_buf = os.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(tmp_buf,0,tmp_buf.length);
                    os.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d("xyqmobile", "the path is " + path);
                ah.setValue("img_data", bitmap);
            }
            // The share is sent even when the file was missing, in which case img_data is simply
            // absent.
            ShareMgr.getInst().share(ah, args[0]);
        }
        return "";
    }

    //分享连接
    public String share_url(String[] args) {
        // Weibo receives only title, text and to_blog. QQ additionally gets the link and a fixed
        // image URL. Other platforms get the link plus a thumbnail decoded from the share_icon
        // drawable, which is looked up by name at run time.
        if(args.length < 5){
            Log.d("xyqmobile", "share_url args error ");
            return "";
        }
        ShareArgs ah=new ShareArgs();
        ah.setValue("title", args[2]);
        ah.setValue("text", args[3]);
        ah.setValue("to_blog", args[1]);
        if (!args[0].toString().equals("Weibo")){
            ah.setValue("url", args[4]);
            if (!args[0].toString().equals("QQ")) {
                myCtx.getApplicationInfo();
                int resID = myCtx.getResources().getIdentifier("com.netease.@NEOX_ANDROID_CLIENT@:drawable/share_icon", null, null);
                Log.d("xyqmobile", "resID = " + resID + " pf = " + args[0]);
                ah.setValue("thumb_data", BitmapFactory.decodeResource(myCtx.getResources(), resID));
            } else {
                ah.setValue("img_url", "http://img.share.example/images/share_image.jpg");
            }
        }
        if (args[0].toString().equals("QQ")) {
            ShareMgr.getInst().share(ah, args[0], (Activity) myCtx);
        } else
            ShareMgr.getInst().share(ah, args[0]);
        return "";
    }

    //检查是否有此分享平台
    public String has_share_platform(String[] args) {
        // Returns "1" or "" so that Lua can treat the answer as true or false.
        if (ShareMgr.getInst().hasPlatform(args[0])) {
            Log.d("xyqmobile", "has platfrom:" + args[0]);
            return "1";
        } else {
            Log.d("xyqmobile", "no platfrom:" + args[0]);
            return "";
        }
    }

    //调用social sdk 分享
    public String msy_share_friend(String[] args){
        // Argument [0] is parsed as an int and [1] to [5] are passed through. Argument [6] is
        // parsed with Boolean.parseBoolean, which yields true only for "true" in any case, so "1"
        // gives false.
        Social.getInstance().shareToFriend(Integer.parseInt(args[0]),args[1],args[2],args[3],args[4],args[5], "", Boolean.parseBoolean(args[6]), "");
        return "";
    }

    public String msy_share_with_json(String[] args){
        Social.getInstance().share(Integer.parseInt(args[0]),args[1]);
        return "";
    }

    /**
     * Its int parameters put it out of LuaCall's reach. It packs the app type (under the key
     * "app_stype"), the result and the reason into JSON for OnMsyShareResult.
     */
    public void msy_share_end(int app_type, int result, String reason){
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_stype",app_type);
            jsonObject.put("result",result);
            jsonObject.put("reason",reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callLuaFunc("OnMsyShareResult", jsonObject.toString());
    }

    /**
     * ShareMgr calls this after any share. The platform name, result code and failure message
     * reach Lua as OnShareResult.
     */
    public void onShareEnd(String platform, int code, ShareArgs args) {
        JSONObject j = new JSONObject();
        try {
            j.put("pf", platform);
            j.put("result", code);
            j.put("errorMsg", args.getFailMsg());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Cocos2dxHelper.sendMessageToLua("OnShareResult", j.toString());
    }

    public String image_picker(String[] args) {
        return "ok";
    }

    public String set_push_notify_enable(String[] args) {
        // Any non-empty first argument enables push. Because ParseArgs2 returns no elements for an
        // empty argument string, disabling needs a separator: "\b\n\b" gives ["", ""] and turns
        // push off.
        enablePush = args[0].length() > 0;
        return "ok";
    }

    public String set_push_serv(String[] args) {
        PushSetting.setPushAddr(myCtx, args[0]);
        return "ok";
    }

    /**
     * Returns PushManager's device id as it is. No null-to-empty mapping is applied here.
     */
    public String get_push_token(String[] args) {
        String token = PushManager.getDevId();
        return token;
    }

    /**
     * Test hooks chosen by args[0]: "1" with a second argument throws "artificial:<text>", which
     * LuaCall rethrows; "2" triggers nativeError; "3" spins forever on the calling thread; "4"
     * logs the Lua traceback. "1" without a second argument just returns "ok".
     */
    public String raise_bug(String[] args) {
        Log.d("xyqmobile", args[0]);
        if (args[0].compareTo("1") == 0) {
            if (args.length > 1) {
                throw new RuntimeException("artificial:" + args[1]);
            }
        } else if (args[0].compareTo("2") == 0) {
            nativeError();
        } else if (args[0].compareTo("3") == 0) {
            while (true) {

            }
        } else if (args[0].compareTo("4") == 0) {
            String traceback = nativeLuaTraceback();
            Log.d("xyqmobile", traceback);
        }
        return "ok";
    }

    /**
     * Reuses the intent that launched the current activity, finishes the activity, asks for a new
     * start and then kills its own process. The new activity therefore comes up in a fresh
     * process.
     */
    public String restart_app(String[] args) {
        Intent mStartActivity = ((Activity)myCtx).getIntent();
        ((Activity)myCtx).finish();
        myCtx.startActivity(mStartActivity);
        android.os.Process.killProcess(android.os.Process.myPid());
        return "ok";
    }

    /**
     * Like set_crash_userdesc and set_crash_param, this stores args[1] under key args[0] in the
     * crash kit's parameters.
     */
    public String set_crash_basicinfo(String[] args) {
        NTCrashHunterKit.sharedKit().setParam(args[0], args[1]);
        return "ok";
    }

    public String set_crash_userdesc(String[] args) {
        NTCrashHunterKit.sharedKit().setParam(args[0], args[1]);
        return "ok";
    }

    public String set_crash_param(String[] args) {
        NTCrashHunterKit.sharedKit().setParam(args[0], args[1]);
        return "ok";
    }

    public String post_lua_script_dump(String[] args) {
        // Attaches a file named args[0] with ".script" appended, built from args[1], and posts it
        // under the SCRIPT_ERROR type.
        NTAssociatedFile f = NTCrashHunterKit.sharedKit().initWithFile(args[0] + ".script", args[1], null);
        NTCrashHunterKit.sharedKit().postFile(f, null, "SCRIPT_ERROR");
        return "ok";
    }

    public String post_message(String[] args) {
        // Same as post_lua_script_dump, but the file uses the ".other" suffix and the OTHER type.
        NTAssociatedFile f = NTCrashHunterKit.sharedKit().initWithFile(args[0] + ".other", args[1], null);
        NTCrashHunterKit.sharedKit().postFile(f, null, "OTHER");
        return "ok";
    }

    public String set_engine_version(String[] args) {
        // set_engine_version and set_res_version store under fixed keys, so later crash reports
        // carry the current engine and resource versions.
        NTCrashHunterKit.sharedKit().setParam("engine_version", args[0]);
        return "ok";
    }

    public String set_res_version(String[] args) {
        NTCrashHunterKit.sharedKit().setParam("res_version", args[0]);
        return "ok";
    }

    private static native void nativeError();

    public static native String nativeLuaTraceback();

    public static native String nativePythonTraceback();

    /**
     * Ignores all focus changes. It exists so that requestAudioFocus and abandonAudioFocus receive
     * the same listener object, which is how the focus request is matched when it is released.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * When AMR playback finishes, this releases focus and tells Lua onPlayAmrEnd, closing the pair
     * opened by playamr.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            checkResumeMusic();
        }
    };

    /**
     * Acts only when another source is playing and no pause is pending. It then takes transient
     * focus and raises onPlayAmrBegin; otherwise nothing happens, and checkResumeMusic later also
     * does nothing.
     */
    private void checkPauseMusic() {
        if (audiomanager.isMusicActive() && !isMusicPause) {
            isMusicPause = true;
            audiomanager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            callLuaFunc("onPlayAmrBegin", "");
        }
    }

    /**
     * Undoes checkPauseMusic only when it actually took focus. Calling it twice is harmless
     * because the flag is cleared the first time.
     */
    private void checkResumeMusic() {
        if (isMusicPause) {
            isMusicPause = false;
            audiomanager.abandonAudioFocus(afChangeListener);
            callLuaFunc("onPlayAmrEnd", "");
        }
    }

    /**
     * Records to <writable path>/VoiceAmr/<args[0]>. When args[1] is "16", recordType is 2,
     * otherwise 1. Game background music is stopped before recording starts.
     */
    public String startrecord(String[] args) {
        checkPauseMusic();
        String path = Cocos2dxHelper.getCocos2dxWritablePath();
        String filename = path + "/VoiceAmr/"+args[0];

        music.stopBackgroundMusic();
        int recordType = 1;
        if (args.length > 1) {
            if ("16".equals(args[1]))
                recordType = 2;
        }
        int encodeType = 0;
        // Mode names map in order to 0 through 8. For example, "MR74" becomes 4 and "MRDTX"
        // becomes 8; an unknown name or a missing args[2] keeps 0.
        if (args.length > 2) {
            if ("MR475".equals(args[2])) {
                encodeType = 0;
            } else if ("MR515".equals(args[2])) {
                encodeType = 1;
            } else if ("MR59".equals(args[2])) {
                encodeType = 2;
            } else if ("MR67".equals(args[2])) {
                encodeType = 3;
            } else if ("MR74".equals(args[2])) {
                encodeType = 4;
            } else if ("MR795".equals(args[2])) {
                encodeType = 5;
            } else if ("MR102".equals(args[2])) {
                encodeType = 6;
            } else if ("MR122".equals(args[2])) {
                encodeType = 7;
            } else if ("MRDTX".equals(args[2])) {
                encodeType = 8;
            }
        }
        recoder.startRecorder(filename, recordType, encodeType);
        return "ok";
    }

    /**
     * Stops the recorder before giving focus back, so that other audio resumes only after capture
     * has ended.
     */
    public String stoprecord(String[] args) {
        recoder.stopRecorder();
        checkResumeMusic();
        return "ok";
    }

    /**
     * Plays <writable path>/VoiceAmr/<args[0]> once, without looping, through the music player at
     * full volume. The completion listener is attached after playback starts.
     */
    public String playamr(String[] args) {
        checkPauseMusic();
        String path = Cocos2dxHelper.getCocos2dxWritablePath();
        String filename = path + "/VoiceAmr/"+args[0];
        music.playBackgroundMusic(filename, false);
        music.setOnCompletionListener(completionListener);
        music.setBackgroundVolume(1.0f);
        return "ok";
    }

    /**
     * Returns the recorder's current power reading as a decimal string.
     */
    public String getpowerforrecord(String[] args) {
        String filename = Integer.toString(recoder.getPowerForRecord());
        return filename;
    }

    /**
     * Returns "1" when any audio is playing on the device, so Lua can avoid interrupting it.
     */
    public String isotherplaying(String[] args) {
        if (audiomanager.isMusicActive())
            return "1";
        else
            return "0";
    }

    /**
     * Hashes the first signing certificate of this package with MD5 and returns it as 32 lowercase
     * hex characters. Any failure, such as a missing signature array, returns "0".
     */
    public String get_signature_code(String[] args) {
        String pkname = myCtx.getPackageName();
        String rst = "0";
        try {
            PackageInfo instPkgInfo = myCtx.getPackageManager().getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
            // 签名信息
            Signature[] signatures = instPkgInfo.signatures;
            // 获取签名指纹信息
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatures[0].toByteArray());
            // 获取签名MD5值

            rst = toHexString(md.digest());
            md.reset();
        } catch (Exception e) {
            rst = "0";
        }
        return rst;
    }

    /**
     * Pads each byte below 0x10 with a leading zero, so 0x0A becomes "0a" and 0xFF becomes "ff".
     * Throws on null or empty input; an MD5 digest is always 16 bytes long.
     */
    private String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length < 1)
            throw new IllegalArgumentException("this byteArray must not be null or empty");

        final StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 0x10)//0~F前面补零
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * Every asynchronous result in this class goes through this wrapper or calls sendMessageToLua
     * directly.
     */
    private void callLuaFunc(String funcName, String args){
        Cocos2dxHelper.sendMessageToLua(funcName, args);
    }

    /**
     * Both battery getters read values that XyqReceiver keeps. setContext has already handed it
     * the context.
     */
    public String get_battery_level(String[] args) {
        return String.valueOf(XyqReceiver.getInstance().getBatteryLevel());
    }

    public String get_battery_state(String[] args) {
        return String.valueOf(XyqReceiver.getInstance().getBatteryState());
    }

    public String get_internal_cache_dir(String[] args) {
        String b = myCtx.getCacheDir().getAbsolutePath();
        return b;
    }

    public String get_internal_files_dir(String[] args) {
        String b = myCtx.getFilesDir().getAbsolutePath();
        return b;
    }

    /**
     * A directory counts as writable only if a "tmp" subdirectory can be created in it; the probe
     * is deleted straight away. Results are joined with ";", and the leading separator is dropped,
     * so two writable directories give "A;B". A leftover "tmp" makes mkdir return false and leaves
     * that path out.
     */
    public String get_external_cache_dirs(String[] args) {
        StringBuilder rst = new StringBuilder();
        File[] externalcachedirs = myCtx.getExternalCacheDirs();
        for (int i = 0; i < externalcachedirs.length; ++i) {
            if (externalcachedirs[i] == null)
                continue;
            File test = new File(externalcachedirs[i].getAbsolutePath(), "tmp");
            if (test.mkdir()) {
                test.delete();
                rst.append(";");
                rst.append(externalcachedirs[i].getAbsolutePath());
            }
        }
        if (rst.length() > 0)
            return rst.substring(1);
        else
            return "";
    }

    /**
     * Same writability probe and ";" join as get_external_cache_dirs, applied to the app's
     * external files directories.
     */
    public String get_external_files_dirs(String[] args) {
        StringBuilder rst = new StringBuilder();

        File[] externalfilesdirs = myCtx.getExternalFilesDirs(null);
        for (int i = 0; i < externalfilesdirs.length; ++i) {
            if (externalfilesdirs[i] == null)
                continue;
            File test = new File(externalfilesdirs[i].getAbsolutePath(), "tmp");
            if (test.mkdir()) {
                test.delete();
                rst.append(";");
                rst.append(externalfilesdirs[i].getAbsolutePath());
            }
        }
        if (rst.length() > 0)
            return rst.substring(1);
        else
            return "";
    }

    /**
     * Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
     * gives "4096000". With no argument the result is "0". A path StatFs cannot read throws, and
     * LuaCall returns "".
     */
    public String get_free_space_of_path(String[] args) {
        if (args.length < 1)
            return "0";

        StatFs sf = new StatFs(args[0]);
        long after = sf.getAvailableBlocksLong();
        after *= sf.getBlockSizeLong();
        return Long.toString(after);
    }

    /**
     * args[0] names a subdirectory type under the app's external files area. It returns "" when no
     * argument is given or when external storage gives no directory.
     */
    public String get_external_files_dir(String[] args) {
        if (args.length < 1)
            return "";

        File a = myCtx.getExternalFilesDir(args[0]);
        if (a != null)
            return a.getAbsolutePath();
        else
            return "";
    }

    public String get_external_storage_public_dir(String[] args) {
        if (args.length < 1)
            return "";

        File a = Environment.getExternalStoragePublicDirectory(args[0]);
        if (a != null)
            return a.getAbsolutePath();
        else
            return "";
    }

    public String get_external_storage_dir(String[] args) {
        File a = Environment.getExternalStorageDirectory();
        if (a != null)
            return a.getAbsolutePath();
        else
            return "";
    }

    /**
     * Matches by plain suffix, with case sensitivity and no dot added. The ext "png" also accepts
     * "xpng", and directories whose names end that way are accepted too.
     */
    public class FilenameExtFilter implements FilenameFilter {
        String ext;

        public FilenameExtFilter(String ext) {
            this.ext = ext;
        }

        public boolean accept(File dir, String name) {
            return name.endsWith(ext);
        }
    }

    /**
     * Lists only the direct children of args[0] that match args[1], joined by ";". It returns ""
     * when the path is not a directory or nothing matches.
     */
    public String search_file_with_ext(String[] args) {
        if (args.length < 2)
            return "";

        String pathstr = args[0];
        String ext = args[1];
        File f = new File(pathstr);
        if (f.isDirectory()) {
            File[] files = f.listFiles(new FilenameExtFilter(ext));
            if (files == null || files.length == 0)
                return "";
            StringBuilder rst = new StringBuilder();
            for (int i = 0; i < files.length; ++i) {
                rst.append(";");
                rst.append(files[i].getAbsolutePath());
            }
            return rst.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Depth-first search. Matches at the current level come first, then the results of each
     * subdirectory in listing order. For example, A holding a.png and subdirectory B holding b.png
     * gives "A/a.png;A/B/b.png".
     */
    public String search_file_with_ext_recursive(String[] args) {
        if (args.length < 2)
            return "";
        StringBuilder rst_sb = new StringBuilder();
        String rst_curr = search_file_with_ext(args);
        if (rst_curr.length() != 0)
            rst_sb.append(rst_curr);

        String pathstr = args[0];
        String ext = args[1];
        File f = new File(pathstr);
        if (!f.isDirectory())
            return rst_sb.toString();
        File[] files = f.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return true;
                else
                    return false;
            }
        });
        if (files == null || files.length == 0)
            return rst_sb.toString();

        for (int i = 0; i < files.length; ++i) {
            String rtmp = search_file_with_ext_recursive(new String[]{files[i].getAbsolutePath(), ext});
            if (rtmp.length() != 0) {
                // Adds a separator only between non-empty pieces, so empty subdirectories leave no
                // stray ";".
                if (rst_sb.length() != 0)
                    rst_sb.append(";");
                rst_sb.append(rtmp);
            }
        }
        return rst_sb.toString();
    }

    /**
     * Runs PayTask.payV2 for the order string args[0] on a new thread with a 4 MiB stack, so the
     * caller returns at once. The result map is posted to mHandler under SDK_PAY_FLAG and reaches
     * Lua as onAliResult.
     */
    public void ali_pay(String args[]) {
        final String orderInfo = args[0];
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) myCtx);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(null, payRunnable, "ali_pay", 4 * 1024 * 1024);
        payThread.start();
    }

    /**
     * The version is sent to Lua as onAliGetVer JSON instead of being returned; through LuaCall
     * the call itself yields null.
     */
    public void get_ali_version(String[] args) {
        PayTask alipay = new PayTask((Activity) myCtx);
        JSONObject j = new JSONObject();
        try {
            j.put("version", alipay.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callLuaFunc("onAliGetVer", j.toString());
    }

    /**
     * args[0] is a JSON order holding appid, noncestr, prepayid, partnerid, sign, timestamp and
     * package. A missing key throws JSONException, which LuaCall catches, returning "". The app is
     * registered with appid before the request is sent.
     */
    public void weixin_pay(String args[]) throws JSONException {
        IWXAPI api = WXAPIFactory.createWXAPI(myCtx, null);
        String orderInfo = args[0];
        Log.d("mhxyhtb", "orderInfo received");
        JSONObject jsonObject = new JSONObject(orderInfo);

        // 将该app注册到微信
        api.registerApp(jsonObject.getString("appid"));

        PayReq req = new PayReq();
        req.appId = jsonObject.getString("appid");
        req.nonceStr = jsonObject.getString("noncestr");
        req.prepayId = jsonObject.getString("prepayid");
        req.partnerId = jsonObject.getString("partnerid");
        req.sign = jsonObject.getString("sign");
        req.timeStamp = jsonObject.getString("timestamp");
        req.packageValue = jsonObject.getString("package");
        // checkArgs is only logged; the request is sent whether the check passes or not.
        Log.d("mhxyhtb", "check result is " + (req.checkArgs() ? "true" : "false"));

        api.sendReq(req);
    }

    /**
     * Builds a PayTask on a worker thread and always posts true. Lua therefore always receives
     * flag 2 with ret "1".
     */
    public void ali_check(String args[]) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                new PayTask((Activity) myCtx);
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = true;
                mHandler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(null, authRunnable, "ali_check", 4*1024*1024);
        authThread.start();
    }

    /**
     * Compares args[0] exactly against each installed package name the PackageManager reports.
     * Returns "1" on the first hit and "" otherwise.
     */
    public String check_package(String[] args) {
        List<ApplicationInfo> packages = myCtx.getPackageManager().getInstalledApplications(0);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equals(args[0])) {
                return "1";
            }
        }
        return "";
    }

    /**
     * Ignores its arguments and always requests landscape.
     */
    public String set_orientation(String[] args) {
        ((Activity) myCtx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return "";
    }

    public String get_orientation(String[] args) {
        // Returns the activity's requested orientation constant as a decimal string.
        return "" + ((Activity) myCtx).getRequestedOrientation();
    }

    public String get_orientation_value(String[] args) {
        return "" + Cocos2dxHelper.getOrientationValue();
    }

    /**
     * Its Intent parameter keeps it out of LuaCall's reach. onChoose calls it to continue login
     * with the first offered key app.
     */
    public String start_general_order_by_intent(Intent intent) {
        AuthHelper.login((Activity) myCtx, intent, mAuthOrderCallback);
        return "";
    }

    /**
     * Expects four strings and then an integer. The integer is read before the Runnable is posted,
     * so too few arguments or a bad args[4] produce the 1001 error.
     */
    public String start_general_order_by_activity(final String[] args) {
        try {
            final int type = Integer.parseInt(args[4]);
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, after the caller has already received "". Outcomes
                    // arrive later through mAuthOrderCallback.
                    AuthHelper.login((Activity) myCtx, args[0], args[1], args[2], args[3], type, mAuthOrderCallback);
                }
            });
        } catch (Exception e) {
            callLuaFunc("OnGeneralOrderError", "1001:exception");
        }
        return "";
    }

    /**
     * Same argument layout as start_general_order_by_activity, but logs in through
     * loginInBackground. The 1002 code likewise covers too few arguments or a bad args[4].
     */
    public String start_general_order(final String[] args) {
        try {
            final int type = Integer.parseInt(args[4]);
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Background login variant. Like the activity variant, its result reaches Lua
                    // only through mAuthOrderCallback events.
                    AuthHelper.loginInBackground((Activity) myCtx, args[0], args[1], args[2], args[3], type, mAuthOrderCallback);
                }
            });
        } catch (Exception e) {
            callLuaFunc("OnGeneralOrderError", "1002:exception");
        }
        return "";
    }

    /**
     * The host activity forwards its results here, and AuthHelper's boolean is returned unchanged.
     * Outcomes reach Lua through mAuthOrderCallback.
     */
    public boolean onActivityResultByGeneralOrder(int requestCode, int resultCode, Intent data) {
        return AuthHelper.onActivityResult(requestCode, resultCode, data, mAuthOrderCallback);
    }

    /**
     * Returns "failed" only when an exception is thrown, for example when fewer than two arguments
     * arrive.
     */
    public String move_file(String[] args) {
        try {
            File oldfile = new File(args[0]);
            File newfile = new File(args[1]);
            oldfile.renameTo(newfile);
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        }
        return "ok";
    }
    /**
     * args are the preferences file name, the key and the value. commit writes synchronously
     * before "0" is returned.
     */
    public String set_shared_preferences(String[] args){
        SharedPreferences preferences = myCtx.getSharedPreferences(args[0], Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= preferences.edit();
        editor.putString(args[1], args[2]);
        editor.commit();
        return "0";
    }
    /**
     * Reads key args[1] from preferences file args[0]. A missing key returns "".
     */
    public String get_shared_preferences(String[] args){
        SharedPreferences preferences = myCtx.getSharedPreferences(args[0], Context.MODE_PRIVATE);
        String valueInStr = preferences.getString(args[1], "");
        return valueInStr;
    }
    /**
     * Copies args[0] into the public Pictures directory as "XYQM" plus the current millisecond
     * count plus ".jpg", whatever the source format. It returns the new path after broadcasting it
     * to the gallery. It returns "" when storage is not mounted, the source is missing or any step
     * throws.
     */
    public String picture_save_to_album(String[] args) {
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return "";
        }
        try {
            //获取SD卡的image路径
            //args[0]原始图片的完整路径包括文件名
            File source = new File(args[0]);
            String fileName = String.valueOf(System.currentTimeMillis());
            //拷贝目标完整路径包括文件名
            File target = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + File.separatorChar + "XYQM" + fileName + ".jpg");
            String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            try {
                // Creates the Pictures directory if it is absent so that opening the target stream
                // can succeed.
                new File(picturesDir).mkdirs();
            } catch (Exception e) {
                Log.d("Efunction", "make dirs exception");
            }
            //找到目标文件，并拷贝
            if (source.exists()) {
                //FileChannel的方式
                FileChannel fic = new FileInputStream(source).getChannel();
                FileChannel foc = null;
                try {
                    foc = new FileOutputStream(target).getChannel();
                    foc.transferFrom(fic, 0, fic.size());
                } finally {
                    fic.close();
                    foc.close();
                }
                Cocos2dxHelper.broadcastNewPicture(target.toString());
                return target.toString();

            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Maps a null SDK property to "" so Lua always receives a string.
     */
    public String get_sdk_prop_str(String[] params) {
        String ret = SdkMgr.getInst().getPropStr(params[0]);
        if (null == ret) {
            return "";
        } else {
            return ret;
        }
    }

    public String get_device_caid(String[] params) {
        return "";
    }

    /**
     * The IMEI, transid and device-id getters all map null to "".
     */
    public String get_sdk_imei(String[] params) {
        String ret = UniSdkUtils.getMobileIMEI(myCtx);
        if (null == ret) {
            return "";
        } else {
            return ret;
        }
    }

    public String get_sdk_transid(String[] params) {
        String ret = UniSdkUtils.getTransid(myCtx);
        if (null == ret) {
            return "";
        } else {
            return ret;
        }

    }
    public String get_sdk_deviceid(String[] params) {
        String ret = UniSdkUtils.getUnisdkDeviceId(myCtx);
        if (null == ret) {
            return "";
        } else {
            return ret;
        }
    }
    /**
     * Returns the "UDID" property as it is, without the null-to-empty mapping of get_sdk_prop_str.
     */
    public String get_sdk_uuid(String[] params){
        return SdkMgr.getInst().getPropStr("UDID");
    }
    public String get_sdk_appchannel(String[] params){
        return SdkMgr.getInst().getAppChannel();
    }

    public String env_init_sdk(String[] params){
        // Initialises EnvManager with three arguments passed in order.
        EnvManager.initSDK(myCtx, params[0],params[1],params[2]);
        return "";
    }
    public String env_enable_log(String[] params){
        // "1" turns EnvManager logging on; any other value turns it off.
        if(params[0].equals("1")){
            EnvManager.enableLog(true);
        }else{
            EnvManager.enableLog(false);
        }
        return "";
    }
    public String review_nickname(String[] params){
        // Returns EnvManager's review result for the nickname unchanged.
        return EnvManager.reviewNicknameV2(params[0]);
    }
    public String review_words(String[] params){
        return EnvManager.reviewWordsV2(params[0],params[1],params[2]);
    }

    /**
     * Creates the video callbacks, which forward upload paths and close events to Cocos2dxHelper,
     * and initialises the manager with the activity. params[0] becomes the "UID" property.
     * Finished photos are reported with type 2.
     */
    public String init_ngvideo(String[] params){
        mCallback = new NgVideoCallback() {
            @Override
            public void startUpload(String videoPath) {
                Log.d("Ngvideo", "startUpload :" + videoPath);
                Cocos2dxHelper.onSetVideoResult(videoPath);
            }

            @Override
            public void startUploadZone(String videoPath) {
                Log.d("Ngvideo", "start upload zone :" + videoPath);
                Cocos2dxHelper.onSetVideoZoneResult(videoPath);
            }

            @Override
            public void onSdkViewClosed(String errorInfo) {
                Log.d("Ngvideo", "on onSdkViewClosed:" + errorInfo);
                Cocos2dxHelper.onSetVideoClose(errorInfo);
            }
        };
        Log.d("Ngvideo", " NgVideoManager.ntInit" + myCtx);
        NgVideoManager.ntInit((Activity) myCtx, mCallback, null);
        NgVideoManager.ntSetPropStr("UID",params[0]);
        mNgvideoPhotoCallback = new NgPhotoManager.OnPhotoDoneCallback() {
            @Override
            public void onPhotoDone(String filePath) {
                Log.d("Ngvideo", "filePath :" + filePath);
                int type = 2;
                Cocos2dxHelper.onSetCameraResult(filePath, type);
            }
        };

        NgPhotoManager.setOnPhotoDoneCallback(mNgvideoPhotoCallback);

        return "";
    }
    public String destroy_ngvideo(String[] params){
        NgVideoManager.ntDestroy();
        return "";
    }

    public String ngvideo_capture_picture(String[] params){
        NgVideoManager.ntCapturePic();
        return "";
    }
    /**
     * Probes the camera first. If it cannot be opened, Lua receives a close event with "-1" and
     * capture is not attempted.
     */
    public String ngvideo_capture(String[] params){
        if (!is_camera_can_use()) {
            Cocos2dxHelper.onSetVideoClose("-1");
            return "";
        }
        NgVideoManager.ntCapture();
        return "";
    }

    public String ngvideo_capture_zone(String[] params){
        NgVideoManager.ntCaptureForZone();
        return "";
    }
    public String ngvideo_play_video(String[] params){
        NgVideoManager.ntPlayVideo(params[0]);
        return "";
    }
    public String ngvideo_play_video_zone(String[] params){
        NgVideoManager.ntPlayZoneVideo(params[0]);
        return "";
    }
    public String ngvideo_set_prop(String[] params){
        NgVideoManager.ntSetPropStr(params[0],params[1]);
        return "";
    }
    /**
     * Opens the default camera and round-trips its parameters; any exception means false. The
     * camera is released whenever it was opened, so the probe does not keep hold of it.
     * check_camera is the wrapper Lua can reach.
     */
    public boolean is_camera_can_use() {
        Camera mCamera = null;
        boolean canUse = true;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }

        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }
    /**
     * Records AMR_NB into a 3GP file named 12345.aac in the cache directory. It is true only if
     * prepare and start succeed and the file exists. stop is called only after a successful start,
     * because stopping an unstarted recorder throws; release always runs.
     */
    public boolean is_mike_can_use(){
        boolean state = false;
        MediaRecorder mediaRecorder = new MediaRecorder();
        String testPath = new File(myCtx.getCacheDir(), "12345.aac").getAbsolutePath();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(testPath);
        boolean started = false;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            started = true;
            state = new File(testPath).exists();
        }catch (Exception ex){
            state = false;
        } finally {
            if (started) {
                try {
                    mediaRecorder.stop();
                } catch (Exception ex) {
                }
            }
            mediaRecorder.release();
        }
        return state;
    }

    public String check_camera(String[] params) {
        Log.d("xyqmobil", "in check_camera");
        if(is_camera_can_use()){
            Log.d("xyqmobil", "in check_camera return true");
            return "true";
        }else{
            Log.d("xyqmobil", "in check_camera return false");
            return "false";
        }
    }

    /**
     * Opens a 44100 Hz mono 16-bit AudioRecord with 100 times the minimum buffer, starts it and
     * reads one buffer. Failure to start, a state other than recording, or a read of zero or fewer
     * samples gives "no_permission". Every path releases the recorder.
     */
    public String check_mike(String[] params) {
        String result = "success";
        int frequency = 44100;
        int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int minRecBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration, audioEncoding, minRecBufSize * 100);
        short[] buffer = new short[minRecBufSize];
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            audioRecord.release();
            result = "no_permission";
            return result;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
            audioRecord.release();
            result = "no_permission";
            return result;
        }
        int bufferRead = audioRecord.read(buffer, 0, minRecBufSize);
        if (bufferRead <= 0) {
            audioRecord.stop();
            audioRecord.release();
            result = "no_permission";
            return result;
        }

        audioRecord.stop();
        audioRecord.release();
        return result;
    }

    public String get_microphone_permission(String[] params){
        boolean ret =  Cocos2dxHelper.get_microphone_permission();
        return String.valueOf(ret);
    }

    /**
     * Picks the provider on the UI thread: args[0] if it is non-empty, otherwise GPS if enabled,
     * otherwise network, otherwise nothing. The command returns before the runnable runs, so
     * locationProvider can still be null immediately afterwards.
     */
    public String location_start(final String[] args) {
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                if (args.length > 0 && args[0].length() != 0) {
                    locationProvider = args[0];
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    return;
                }
                // Zero time and zero distance thresholds request every update the provider
                // produces.
                locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
            }
        });
        return "";
    }

    /**
     * Only "gps" and "network" register a listener; any other value does nothing. Exceptions
     * during registration, such as SecurityException when location permission is missing, are
     * swallowed.
     */
    public String location_start_by_provider(final String[] args){
        ((Activity)myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);
                try {
                    if (args[0].equals("gps")) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
                    }else if (args[0].equals("network")) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
                    }
                }catch(Exception e){

                }
            }
        });
        return "";

    }

    /**
     * Removes only the default listener. Clearing locationProvider makes get_location_type report
     * "null" afterwards.
     */
    public String location_stop(String[] args) {
        if (locationManager == null) {
            return "";
        }
        locationManager.removeUpdates(locationListener);
        locationProvider = null;
        return "";
    }

    /**
     * Removes only the listener of the named provider, so the "default" and the other provider's
     * updates keep running.
     */
    public String location_stop_by_provider(String[] args) {
        if (locationManager == null) {
            return "";
        }
        if (args[0].equals("gps")) {
            locationManager.removeUpdates(locationListenerGps);
        } else if (args[0].equals("network")) {
            locationManager.removeUpdates(locationListenerNetwork);
        }
        return "";
    }

    /**
     * Returns "provider:lat lon", latitude first, or "provider error" when no cached fix exists.
     * It depends on location_start having set both locationManager and locationProvider.
     */
    public String get_location(String[] args) {
        Location l = locationManager.getLastKnownLocation(locationProvider);
        if (l != null) {
            return locationProvider + ":" + l.getLatitude() + " " + l.getLongitude();
        } else {
            return locationProvider + " error";
        }
    }

    public String get_location_type(String[] args) {
        if (locationProvider != null) {
            return locationProvider;
        }else {
            return "null";
        }
    }

    public String heading_start(String[] args) {
        Cocos2dxHelper.headingStart();
        return "";
    }

    public String heading_stop(String[] args) {
        Cocos2dxHelper.headingStop();
        return "";
    }

    /**
     * Also stores the LocationManager in the field, which allows location_stop's null check to
     * pass even if location_start never ran.
     */
    public String location_enable(String[] args) {
        locationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);
        boolean enable = locationManager.isProviderEnabled(args[0]);
        if(enable){
            return "success";
        }else{
            return "error";
        }

    }

    public String get_version_sdk_int(String[] params) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Prefers the game rotation vector, then the rotation vector, and answers "false" when neither
     * sensor exists.
     */
    public String is_gyro_exist(String[] params) {
        SensorManager sensorManager = (SensorManager) myCtx.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) != null) {
            return "game_rotation";
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            return "rotation";
        }
        return "false";
    }

    public String cc_start_record(String[] params){
        SdkMgr.getInst().ntCCStartService();
        // Starts the service and reports the window state straight away, which may not yet reflect
        // the start.
        return String.valueOf(SdkMgr.getInst().getCCWindowState());
    }
    public String cc_stop_record(String[] params){
        SdkMgr.getInst().ntCCStopService();
        return "";
    }
    public String cc_get_record_state(String[] params){
        return String.valueOf(SdkMgr.getInst().getCCWindowState());
    }

    public String cc_get_record_performance(String[] params){
        // Collapses the performance value into three buckets: 0 and 1 stay as they are, and any
        // other value, such as -1 or 5, becomes 2.
        int ret = SdkMgr.getInst().getCCPerformance();
        if(ret == 0){
            ret = 0;
        }else if(ret == 1){
            ret = 1;
        }else{
            ret = 2;
        }
        return String.valueOf(ret);
    }

    public String get_total_space(String[] params) {
        // Total bytes of the volume holding the app's external files directory: block size times
        // block count.
        File baseDir = myCtx.getExternalFilesDir(null);
        StatFs sf = new StatFs(baseDir.getAbsolutePath());
        long single = sf.getBlockSizeLong();
        long after = sf.getBlockCountLong();
        after = single * after;
        return Long.toString(after);
    }

    public String get_free_space(String[] params) {
        // Uses available blocks rather than all blocks, so the result is space usable by the app.
        File baseDir = myCtx.getExternalFilesDir(null);
        StatFs sf = new StatFs(baseDir.getAbsolutePath());
        long single = sf.getBlockSizeLong();
        long after = sf.getAvailableBlocksLong();

        after = single * after;
        return Long.toString(after);
    }

    public String show_scanner(String[] params) {
        Log.d("xyqmobile","show scanner");
        return "";
    }

    /**
     * Every webview command below addresses webview index 0, so only one is managed from Lua.
     */
    public String msy_webview_create(String[] params) {
        MessiahWebView.getInstance().createWebView(params[0]);
        return "";
    }

    public String msy_webview_open(String[] params) {
        // Makes the view visible before loading params[0]. params[1] is parsed with
        // Boolean.parseBoolean, so only "true" in any case gives true.
        MessiahWebView.getInstance().setVisible(0, true);
        MessiahWebView.loadUrl(0, params[0], Boolean.parseBoolean(params[1]));
        return "";
    }

    public String msy_webview_show(String[] params) {
        MessiahWebView.getInstance().setVisible(0, true);
        return "";
    }

    public String msy_webview_close(String[] params) {
        MessiahWebView.getInstance().setVisible(0, false);
        return "";
    }

    public String msy_webview_remove(String[] params) {
        MessiahWebView.getInstance().removeWebView(0);
        return "";
    }

    public String msy_webview_run_js(String[] params) {
        MessiahWebView.getInstance().evaluateJS(0, params[0]);
        return "";
    }

    public String msy_webview_set_cancel_touch_outside(String[] params) {
        // "1" lets a touch outside close the webview; any other value prevents it.
        if (params[0].equals("1")) {
            MessiahWebView.getInstance().setCanceledOnTouchOutside(0, true);
        } else {
            MessiahWebView.getInstance().setCanceledOnTouchOutside(0, false);
        }
        return "";
    }

    public String msy_webview_back_visible(String[] params) {
        MessiahWebView.getInstance().setBackButtonVisible(0, Boolean.parseBoolean(params[0]));
        return "";
    }

    public String msy_webview_transparent(String[] params) {
        MessiahWebView.getInstance().setBackgroundTransparent(0);
        return "";
    }

    public String msy_webview_set_opacity(String[] params) {
        MessiahWebView.getInstance().setOpacityWebView(0, Float.parseFloat(params[0]));
        return "";
    }

    public String msy_webview_set_color(String[] params) {
        // Integer.parseInt accepts only signed decimal, so 4278190080 throws and the same bits
        // must be sent as -16777216.
        MessiahWebView.getInstance().setBackgroundColor(0, Integer.parseInt(params[0]));
        return "";
    }

    public String msy_webview_setrect(String[] params) {
        // params are x, y, width and height as decimal integers. A non-numeric value throws, and
        // LuaCall returns "".
        int x = Integer.parseInt(params[0]);
        int y = Integer.parseInt(params[1]);
        int width = Integer.parseInt(params[2]);
        int height = Integer.parseInt(params[3]);
        MessiahWebView.getInstance().setWebViewRect(0, x, y, width, height);
        return "";
    }

    public String set_neox_web_view_outside_cancel(String[] params) {
        Integer.parseInt(params[0]);
        return "";
    }

    public String start_ccmini(String [] params){
        // Returns StartCCMini's integer result as a decimal string.
        int result = CCVoiceEngine.StartCCMini(myCtx, true);
        return Integer.toString(result);
    }
    public String close_ccmini(String [] params){
        CCVoiceEngine.CloseCCMini();
        return "";
    }

    public String get_ccmini_json_data(String [] params){
        // A null or empty JSON result from the engine is returned as "".
        JNIRetObject result = CCVoiceEngine.GetJsonData();
        if(result.result == null || result.result.length() == 0)
            return "";
        else
            return result.result;
    }

    public String control_ccmini(String [] params){
        // params[0] is passed with the integer action parsed from params[1]. An empty result maps
        // to "".
        int action = Integer.parseInt(params[1]);
        JNIRetObject result = CCVoiceEngine.ControlMini(params[0], action);
        if(result.result == null || result.result.length() == 0)
            return "";
        else
            return result.result;
    }

    /**
     * The default watch path is Pictures/Screenshots under external storage; a non-empty params[0]
     * replaces it. Any previous observer is stopped and dropped. The new one is not started:
     * start_file_observer or the next onResume does that. Returns the path in use.
     */
    public String init_file_observer(String[] params) {
        final String SDCARD_PATH = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_PICTURES + File.separator + "Screenshots" + File.separator;
        String watch_path = SDCARD_PATH;
        Log.d("xyqobserver init", watch_path);
        if (params[0].length() > 0) {
            watch_path = params[0];
        }
        if (mXyqObserver != null) {
            mXyqObserver.stopWatching();
            mXyqObserver = null;
        }
        Log.d("xyqobserver init2", watch_path);
        mXyqObserver = new XyqObserver(watch_path);
        return watch_path;
    }

    public String start_file_observer(String[] params) {
        if (mXyqObserver != null) {
            mXyqObserver.startWatching();
        }
        return "";
    }

    public String stop_file_observer(String[] params) {
        if (mXyqObserver != null) {
            mXyqObserver.stopWatching();
        }
        return "";
    }

    /**
     * Created only once, with a handler on the main looper so its change callbacks run on the main
     * thread. Later calls do nothing.
     */
    public String init_media_observer(String[] params) {
        if (mScreenObserver == null) {
            mScreenObserver = new ScreenshotContentObserver(new Handler(myCtx.getMainLooper()), myCtx);
        }
        return "";
    }

    public String start_media_observer(String[] params) {
        if (mScreenObserver != null) {
            Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Watches the external images table without descendants. stop_media_observer and
            // onStop unregister the same observer object.
            myCtx.getContentResolver().registerContentObserver(EXTERNAL_CONTENT_URI, false, mScreenObserver);
        }
        return "";
    }
    public String stop_media_observer(String[] params) {
        if (mScreenObserver != null) {
            myCtx.getContentResolver().unregisterContentObserver(mScreenObserver);
        }
        return "";
    }


    public String get_wifi_info(String[] params) {
        WifiManager wifiManager = (WifiManager) myCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns WifiInfo's toString text as it is; Lua must parse it.
        String info = wifiManager.getConnectionInfo().toString();
        return info;
    }

    // AMapLocation
    public String init_location2(String[] parms) {
        // Creates the wrapper once. Only "amap" initialises a back end, with params[1] passed
        // through; any other type just creates the wrapper, which start_location2("android")
        // needs.
        if (mLocationWrap == null) {
            mLocationWrap = new LocationWrap();
        }
        if (parms[0].equals("amap")) {
            mLocationWrap.initAMapLocation(myCtx.getApplicationContext(), parms[1], mAMapLocationListener);
        }
        return "";
    }

    public String set_amap_location_args(String [] parms) {
        if (mLocationWrap == null) {
            return "";
        }
        // Reads five booleans, two longs and one int from parms[0] to parms[7] in that order. Does
        // nothing before init_location2.
        mLocationWrap.setAMapArgs(
                Boolean.parseBoolean(parms[0]),
                Boolean.parseBoolean(parms[1]),
                Boolean.parseBoolean(parms[2]),
                Boolean.parseBoolean(parms[3]),
                Boolean.parseBoolean(parms[4]),
                Long.parseLong(parms[5]),
                Long.parseLong(parms[6]),
                Integer.parseInt(parms[7])
        );
        return "";
    }

    public String start_location2(String [] parms) {
        if(mLocationWrap == null) {
            return "";
        }

        // "amap" starts the AMap client directly. "android" starts on the UI thread with an
        // optional provider from parms[1], empty when absent, and results go to
        // mLocationListener2.
        if(parms[0].equals("amap")) {
            mLocationWrap.startAMapLocation();
        }else if(parms[0].equals("android")) {
            String provider = "";
            if(parms.length >= 2)
                provider = parms[1];
            final String _p = provider;
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLocationWrap.startAndroidLocation(_p, myCtx.getApplicationContext(), mLocationListener2);
                }
            });
        }
        return "";
    }

    public String stop_location2(String [] parms) {
        if(mLocationWrap == null) {
            return "";
        }
        // Stops the named back end while keeping it initialised; destroy_location2 releases it.
        if(parms[0].equals("amap")) {
            mLocationWrap.stopAMapLocation();
        }else if(parms[0].equals("android")) {
            mLocationWrap.stopAndroidLocation();
        }
        return "";
    }

    public String destroy_location2(String [] parms) {
        if(mLocationWrap == null) {
            return "";
        }
        if(parms[0].equals("amap")) {
            mLocationWrap.destroyAMapLocation();
        }else if(parms[0].equals("android")) {
            mLocationWrap.destroyAndroidLocation();
        }
        return "";
    }

    public String get_location2_info_by_coord(String[] parms) {
        if (mLocationWrap == null) {
            return "null";
        }
        try {
            // Reverse-geocodes latitude parms[0] and longitude parms[1] through the wrapper. Any
            // parse or lookup exception, or a missing wrapper, yields "null".
            String ret =
                    mLocationWrap.getLocationStringByCoord(myCtx.getApplicationContext(), Double.valueOf(parms[0]), Double.valueOf(parms[1]));
            return ret;
        } catch(Exception e) {
            return "null";
        }
    }

    public String is_cutout(String[] parms) {
        // Returns "1" when a cutout is found. API 28 and later read getDisplayCutout by
        // reflection; "system_2" means none, and "system_3" means failure, including null insets
        // from a detached view.
        if(Build.VERSION.SDK_INT >= 28){
            WindowInsets windowInsets = ((Activity)myCtx).getWindow().getDecorView().getRootWindowInsets();
            try {
                Method m = windowInsets.getClass().getMethod("getDisplayCutout");
                Object o = m.invoke(windowInsets);
                if(o == null){
                    return "system_2";
                }else{
                    return "1";
                }
            }catch(Exception ex){
                return "system_3";
            }
        }else if(Build.VERSION.SDK_INT >= 26)
        {
            // API 26 and 27 use manufacturer-specific probes. A brand's answer is "<brand>_2" for
            // no cutout and "<brand>_3" when its probe throws. Unlisted brands give
            // "no_manufacturer_0", and below API 26 the result is "0".
            String brand = Build.MANUFACTURER;
            brand = brand.toLowerCase();
            if(brand.equals("huawei")){
                try {
                    Boolean ret = false;
                    ClassLoader cl = myCtx.getClassLoader();
                    Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                    // Invokes a static method, so the class object passed as receiver is ignored.
                    ret = (Boolean)get.invoke(HwNotchSizeUtil);
                    if(ret == true){
                        return "1";
                    }else{
                        return "huawei_2";
                    }
                }catch (Exception e){
                    return "huawei_3";
                }
            }else if(brand.equals("xiaomi"))
            {
                try {
                    int ret = 0;
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method get = SystemProperties.getMethod( "getInt",String.class, int.class);
                    // Reads the system property through reflection, with a default of 0; only 1
                    // counts as a cutout.
                    ret = (int)(get.invoke(SystemProperties, "ro.miui.notch",0));
                    if(ret == 1){
                        return "1";
                    }else{
                        return "xiaomi_2";
                    }
                }catch (Exception e){
                    return "xiaomi_3";
                }
            }else if(brand.equals("vivo")){
                try {
                    Boolean ret = false;
                    Class<?> SystemProperties = Class.forName("android.util.FtFeature");
                    Method get = SystemProperties.getMethod( "isFeatureSupport",int.class);
                    ret = (Boolean)(get.invoke(SystemProperties, 0x00000020));
                    if(ret == true){
                        return "1";
                    }else{
                        return "vivo_2";
                    }

                }catch (Exception e){
                    return "vivo_3";
                }
            }else if(brand.equals("oppo")){
                try {
                    boolean ret = false;
                    // The two remaining brands are probed through PackageManager system features
                    // instead of reflection.
                    ret = myCtx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    if(ret == true){
                        return "1";
                    }else{
                        return "oppo_2";
                    }
                }catch (Exception e){
                    return "oppo_3";
                }
            }else if(brand.equals("oneplus")){
                try {
                    boolean ret = false;
                    ret = myCtx.getPackageManager().hasSystemFeature("com.oneplus.screen.cameranotch");
                    if(ret == true){
                        return "1";
                    }else{
                        return "oneplus_2";
                    }
                }catch (Exception e){
                    return "oneplus_3";
                }
            }
            return "no_manufacturer_0";
        }
        return "0";

    }

    public String get_manufacturer(String[] params){
        // Lowercased in the same way as in is_cutout, so Lua can compare against the same brand
        // strings.
        String brand = Build.MANUFACTURER;
        brand = brand.toLowerCase();
        return brand;
    }

    public String unisdk_is_cutout(String[] parms){
        boolean ret = CutoutUtil.hasCutout((Activity)myCtx);
        if(ret){
            return "1";
        }else{
            return "0";
        }
    }

    /**
     * Joins the cutout size as "width_height"; for example, 80 by 100 gives "80_100".
     */
    public String unisdk_cutout_area(String[] parms) {
        int data[] = null;
        data = CutoutUtil.getCutoutWidthHeight((Activity)myCtx);
        return String.format("%d_%d", data[0], data[1]);
    }

    public String unisdk_cutout_board(String[] parms) {
        // Joins four position values with "_" in the order CutoutUtil returns them.
        int data[] = CutoutUtil.getCutoutPosition((Activity)myCtx);
        return String.format("%d_%d_%d_%d", data[0], data[1], data[2], data[3]);
    }

    /**
     * Order matters: the count is cleared and any earlier run stopped before listening restarts,
     * so each session counts from zero.
     */
    public String start_setp_count(String[] parms) {
        mSetpListener.clearCount();
        mSetpListener.stop();
        mSetpListener.setIsListening(true);
        mSetpListener.start();
        return "";
    }

    public String stop_setp_count(String[] parms) {
        // The flag is cleared before stopping, so onStop will not stop the listener a second time.
        mSetpListener.setIsListening(false);
        mSetpListener.stop();
        return "";
    }

    public String get_setp_count(String[] parms) {
        // Returns the listener's result string without conversion.
        return mSetpListener.getResult();
    }

    public String start_activity(String[] params) {
        // Starts an activity for the action string params[0]. If nothing handles it, the exception
        // reaches LuaCall, which returns "".
        Intent intent = new Intent(params[0]);
        ((Activity)(Efunction.myCtx)).startActivity(intent);
        return "";
    }

    private void show_default_widget(ComponentName component_name) {

    }

    /**
     * Opens this app's notification settings, using the provider extras on API 26 and later and
     * the app_package/app_uid extras before that. Any exception, such as no handler for the
     * action, falls back to the general settings screen.
     */
    public String jump_to_notification(String[] params)
    {
        ApplicationInfo applicationInfo = ((Activity)(Efunction.myCtx)).getApplicationInfo();
        String pkg = ((Activity)(Efunction.myCtx)).getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;

        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            if (Build.VERSION.SDK_INT >= 26) {
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", uid);
            } else {
                localIntent.putExtra("app_package", pkg);
                localIntent.putExtra("app_uid", uid);
            }
            ((Activity)(Efunction.myCtx)).startActivity(localIntent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            ((Activity)(Efunction.myCtx)).startActivity(intent);
        }
        return "";
    }


    /**
     * Same as jump_to_notification, but the settings action comes from params[0]. It returns
     * "jump" even when the fallback screen was shown.
     */
    public String jump_to_setting(String[] params)
    {
        ApplicationInfo applicationInfo = ((Activity)(Efunction.myCtx)).getApplicationInfo();
        String pkg = ((Activity)(Efunction.myCtx)).getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;

        try {
            Intent localIntent = new Intent();
            localIntent.setAction(params[0]);
            if (Build.VERSION.SDK_INT >= 26) {
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", uid);
            } else {
                localIntent.putExtra("app_package", pkg);
                localIntent.putExtra("app_uid", uid);
            }
            ((Activity)(Efunction.myCtx)).startActivity(localIntent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            ((Activity)(Efunction.myCtx)).startActivity(intent);
        }
        return "jump";
    }
    public String jump_to_setting_by_phone(String[] args){
        // The XyqUtils helpers receive the current activity and return fixed strings naming the
        // command.
        XyqUtils.getInstance().jump_to_setting((Activity)myCtx);
        return "jump_to_setting_by_phone";
    }
    public String jump_to_system_config(String[] args){
        XyqUtils.getInstance().system_config((Activity)myCtx);
        return "jump_to_system_config";
    }
    public String go_intent_setting(String[] args){
        XyqUtils.getInstance().goIntentSetting((Activity)myCtx);
        return "go_intent_setting";
    }

    /**
     * params are the source path, destination path, target width and target height. The larger of
     * the two ratios is used for both axes, so the aspect ratio stays and the result at least
     * covers the target box. For example, 400×200 to 100×100 gives ratios 0.25 and 0.5, so 0.5 is
     * used and the output is 200×100.
     */
    public String scale_image(String[] params)
    {
        String target_file=params[0];
        Bitmap bitmap = BitmapFactory.decodeFile(target_file);
        try {
            int target_width=Integer.parseInt(params[2]);
            int target_height=Integer.parseInt(params[3]);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth;
            float scaleHeight;
            float scale;

            scaleWidth = (float)target_width / (float) width;
            scaleHeight = (float)target_height / (float) height;
            if(scaleWidth>scaleHeight){
                scale=scaleWidth;
            }else{
                scale=scaleHeight;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix,true);

            File file = new File(params[1]);
            FileOutputStream fos = new FileOutputStream(file);
            // A destination ending in "png", in any case, is written as lossless PNG; anything
            // else is written as JPEG at quality 100.
            if(params[1].toLowerCase().endsWith("png")){
                resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }else{
                resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.flush();
            fos.close();

        }
        catch(Exception e){
            // On failure the stack trace text is returned in place of "1". That includes an
            // undecodable source, whose null bitmap throws inside the try.
            StringWriter sw = new StringWriter();
            PrintWriter pw =new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        }
        return "1";


    }
    /**
     * Returns a fixed string, which lets Lua check that LuaCall dispatch works.
     */
    public String test(String[] args){

        return "return test";
    }
    /**
     * Same naming and result as picture_save_to_album, but it copies with Files.copy and only on
     * API 26 or later; lower versions return "". It does not create the Pictures directory, so any
     * copy failure also returns "".
     */
    public String picture_save_to_album2(String[] args) {
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return "";
        }
        try {
            //获取SD卡的image路径
            //args[0]原始图片的完整路径包括文件名
            File source = new File(args[0]);
            String fileName = String.valueOf(System.currentTimeMillis());
            //拷贝目标完整路径包括文件名
            File target = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + File.separatorChar + "XYQM" + fileName + ".jpg");
            //找到目标文件，并拷贝
            if (source.exists() && Build.VERSION.SDK_INT >= 26) {
                Path result = Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
                Cocos2dxHelper.broadcastNewPicture(result.toString());
                return result.toString();
            }
        } catch (Exception e) {

        }
        return "";
    }

    public String get_total_mem(String[] args) {
        ActivityManager activityManager = (ActivityManager)
                myCtx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total device RAM in bytes as reported by ActivityManager.
        return String.valueOf(memoryInfo.totalMem);
    }
    public String get_last_img_picked_time(String[] args){
        // Returns "create,modify" times from the last picker activity, or "" when no picker
        // instance exists.
        ImagePickerActivity instance = ImagePickerActivity.getInstance();
        if(instance != null){
            long create_time = instance.getCreateTime();
            long modify_time = instance.getModifyTime();
            return Long.toString(create_time) + "," + Long.toString(modify_time);
        }else
            return "";
    }
    public String set_accelerometer_rotation(String[] args){
        // Writes the system auto-rotate setting from args[0]. Without permission to write system
        // settings this throws, and LuaCall returns "".
        Settings.System.putInt(myCtx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, Integer.parseInt(args[0]));
        return "";
    }

    public String check_permission(String[] args) {
        // Returns "1" or "0" from the native activity's permission query for the permission name
        // in args[0].
        boolean ret = MessiahNativeActivity.queryPermission(args[0]);
        if(ret)
            return "1";
        else
            return "0";
    }
    public String require_permission(String[] args) {
        // Asks the native activity to request the permission named in args[0] and returns at once;
        // the outcome is not reported here.
        MessiahNativeActivity.requestPermission(args[0]);
        return "";
    }
    public String manual_permission(String[] args) {
        return "1";
    }

    /**
     * Also serves as the init flag: glidentify_init creates it and initialises the SDK once, and
     * glidentify_start answers "no_init" until then.
     */
    private GLIdentifyProfile.IdentifyResultCallBack mIdentifyResultCallBack;
    public String glidentify_init(String[] args) {
        if(mIdentifyResultCallBack == null) {
            mIdentifyResultCallBack = new GLIdentifyProfile.IdentifyResultCallBack() {
                @Override
                public void onResult(int code, boolean passed) {
                    // Lua receives "code passed", for example "0 true".
                    Cocos2dxHelper.sendMessageToLua("OnGLIdentifyResult", code + " " + passed);
                }
            };
            GLIdentifySdk.init(myCtx);
        }
        return "";
    }
    public String glidentify_enable_log(String[] args) {
        GLIdentifySdk.enableLog();
        return "";
    }
    /**
     * args: [0] "test" adds istest=1 to ext, [1] token, [2] app key, [3] account, [4] timestamp as
     * a long, [5] "UNI_SDK" or anything else for GOD. The business type is always LOGIN. Only
     * JSONException is caught here, so a bad timestamp reaches LuaCall.
     */
    public String glidentify_start(String[] args) {
        if(mIdentifyResultCallBack == null)
            return "no_init";
        try {
            JSONObject ext = new JSONObject();
            if(args[0].equals("test")) {
                ext.put("istest", 1);
            }
            IdentifyData.Builder builder = new IdentifyData.Builder();
            builder.setToken(args[1]);
            builder.setAppKey(args[2]);
            builder.setBusinessType(BusinessType.LOGIN);
            builder.setAccount(args[3]);
            builder.setTimestamp(Long.parseLong(args[4]));
            if(args[5].equals("UNI_SDK")){
                builder.setSource(Source.UNI_SDK);
            }else{
                builder.setSource(Source.GOD);
            }
            builder.setExt(ext);
            IdentifyData identifyData = builder.build();
            GLIdentifySdk.startIdentify(myCtx, identifyData, mIdentifyResultCallBack, 0);
        }catch(JSONException e){
            Log.d("xyqmobile", "glidentify_start error");
        }
        return "";
    }
    public String nt_extend_func(String[] args) {
        // Passes args[0] unchanged to the SDK manager's ntExtendFunc and returns "".
        SdkMgr.getInst().ntExtendFunc(args[0]);
        return "";
    }
    /**
     * requestLayout is posted to the UI thread because view methods must run there; the fixed
     * reply comes back before it runs.
     */
    public String view_request_layout(String[] params) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Activity) myCtx).getWindow().getDecorView().getRootView().requestLayout();
            }
        });
        return "request layout";
    }
    /**
     * do_resume and do_refresh only return fixed strings.
     */
    public String do_resume(String[] params) {
        return "resume";
    }
    public String do_refresh(String[] params) {
        return "refresh";
    }

    public String to_back(String[] params) {
        ((Activity) myCtx).moveTaskToBack(true);
        return "to_back";
    }

    public String get_max_volume(String[] params) {
        // params[0] is the audio stream type. The maximum index comes back as a decimal string.
        int value = audiomanager.getStreamMaxVolume(Integer.parseInt(params[0]));
        return value+"";
    }

    public String get_current_volume(String[] params) {
        // Returns the current volume index of stream params[0] as a decimal string.
        int value = audiomanager.getStreamVolume(Integer.parseInt(params[0]));
        return value+"";
    }

    public String set_current_volume(String[] params) {
        // params are the stream type, the volume index and the flags, each parsed as a decimal
        // integer.
        audiomanager.setStreamVolume(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
        return "set system volume";
    }

    public String get_supported_abis(String[] params){
        // Every ABI is followed by ";", including the last, so two ABIs give
        // "arm64-v8a;armeabi-v7a;".
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi).append(";");
        }
        return sb.toString();
    }

    public String add_widget_main(String [] args){
        return "0";

    }

    public String get_packagename(String[] args){
        return myCtx.getPackageName();
    }
    public String get_native_lib_dir(String[] args){
        return myCtx.getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Returns "flag|width|height" for the content view. The flag is 1 only in multi-window mode on
     * API 24 and later. Sizes are in pixels and read 0 before the first layout.
     */
    public String get_pip_state(String[] args){
        View root = ((Activity)myCtx).getWindow().getDecorView().findViewById(android.R.id.content);
        int window_width = root.getWidth();
        int window_height = root.getHeight();
        if(Build.VERSION.SDK_INT >= 24){
            boolean is_pip = ((Activity)myCtx).isInMultiWindowMode();
            if(is_pip){
                return String.format("1|%d|%d", window_width, window_height);
            }else
                return String.format("0|%d|%d", window_width, window_height);
        }else
            return String.format("0|%d|%d", window_width, window_height);
    }

    public String set_clipboard_text(String[] args){
        ClipboardManager cm = (ClipboardManager) myCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Places params[0] on the clipboard as plain text labelled "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", args[0]));
        return "";
    }
    public String get_clipboard_text(String[] args){
        ClipboardManager cm = (ClipboardManager) myCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        // Coerces only the first clip item to text, so URIs or intents also come back as strings.
        // An empty clipboard returns "".
        return clip.getItemAt(0).coerceToText(myCtx).toString();
    }

    /**
     * getRealMetrics includes system bars, so the result is the full panel size as "width|height".
     */
    public String get_physical_device_screen_size(String[]params) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)myCtx).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return String.format("%d|%d", width, height);
    }

    /**
     * Stores the config string params[0] and the click handler class, then bans all seven widget
     * providers below API 31 or allows the same seven from API 31 on.
     */
    public String init_widget(String[]params) {
        WidgetApi.setConfig(myCtx, params[0]);
        WidgetApi.setOnWidgetClickCallback(myCtx, MyOnWidgetClick.class);
        if (Build.VERSION.SDK_INT < 31) {
            // 禁止桌面自己添加小组件
            WidgetApi.banWidget(myCtx, MhxyhtbWidget1.class);
            WidgetApi.banWidget(myCtx, MhxyhtbWidget2.class);
            WidgetApi.banWidget(myCtx, MhxyhtbWidget3.class);
            WidgetApi.banWidget(myCtx, MhxyhtbWidget4.class);
            WidgetApi.banWidget(myCtx, MhxyhtbWidget5.class);
            WidgetApi.banWidget(myCtx, WidgetProvider3572745343.class);
            WidgetApi.banWidget(myCtx, WidgetProvider3572745344.class);
        } else {
            // 允许桌面自己添加小组件
            WidgetApi.allowWidget(myCtx, MhxyhtbWidget1.class);
            WidgetApi.allowWidget(myCtx, MhxyhtbWidget2.class);
            WidgetApi.allowWidget(myCtx, MhxyhtbWidget3.class);
            WidgetApi.allowWidget(myCtx, MhxyhtbWidget4.class);
            WidgetApi.allowWidget(myCtx, MhxyhtbWidget5.class);
            WidgetApi.allowWidget(myCtx, WidgetProvider3572745343.class);
            WidgetApi.allowWidget(myCtx, WidgetProvider3572745344.class);
        }
        return "";
    }

    /**
     * Wraps server, roleId and extra in JSON, replaces the widget config and refreshes every
     * widget. A JSON error skips both steps but still returns the finish string.
     */
    public String update_widget(String[]params) {
        try {
            JSONObject j = new JSONObject();
            j.put("server", params[0]);
            j.put("roleId", params[1]);
            j.put("extra", params[2]);
            WidgetApi.setConfig(myCtx, j.toString());
            WidgetApi.updateAllWidget(myCtx);
        }
        catch(JSONException e) {

        }
        return "update_widget_finish";
    }
    /**
     * Preloads the H5 payment page for URL params[0], with log key, game, host and role extras
     * from params[1] to params[4]. No callback is given, so no result reaches Lua.
     */
    public String sdkpay_preload(String[] params) {
        H5PayParams h5Payparams = new H5PayParams.Builder(params[0]).setPreload(true).addExtraParam("JF_LOG_KEY", params[1])
                .addExtraParam("gameid", params[2]).addExtraParam("hostid", params[3]).addExtraParam("roleid", params[4]).build();

        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, h5Payparams); //必传参数
        UniPaymentSDK.getInstance().pay(myCtx, request, null);
        return "sdkpay_preload";
    }
    public String sdkpay_set_epay_url(String[] params) {
        // Passes params[0] as the epay SDK URL to SdkConfig for this context and returns a fixed
        // string.
        SdkConfig.setEpaySdkUrl(myCtx, params[0] );
        return "sdkpay_set_epay_url";
    }
    /**
     * Same extras as sdkpay_preload, plus a load timeout parsed from params[5] and a callback on
     * load failure. Success and failure send only the result code to Lua, as OnSdkPaySuccess or
     * OnSdkPayFailure.
     */
    public String sdkpay_start(String[] params){
        H5PayParams h5Payparams = new H5PayParams.Builder(params[0]).addExtraParam("JF_LOG_KEY", params[1])
                .addExtraParam("gameid", params[2]).addExtraParam("hostid", params[3]).addExtraParam("roleid", params[4])
                .setLoadTimeout(Long.parseLong(params[5])).setDoLoadFailCb(true).build();

        PaymentRequest request = new PaymentRequest<>(PaymentType.H5, h5Payparams); //必传参数
        UniPaymentSDK.getInstance().pay(myCtx, request, new PaymentCallback() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                Log.e("sdkpay", "支付成功，返回码: " + paymentResult.getCode() + ", 消息: " + paymentResult.getMessage());
                Cocos2dxHelper.sendMessageToLua("OnSdkPaySuccess", "" + paymentResult.getCode());
            }

            @Override
            public void onFailure(com.netease.ntunisdk.paylib.api.ErrorResult errorResult)
            {
                Log.e("sdkpay", "支付失败，错误码: " + errorResult.getCode() + ", 错误信息: " + errorResult.getMessage() + ", 详情: " + errorResult.getDetail());
                Cocos2dxHelper.sendMessageToLua("OnSdkPayFailure", "" + errorResult.getCode());
            }
        });

        return "sdkpay";
    }


    /**
     * Called at the end of setContext, after all static fields are ready.
     */
    public static native void NativeRegisterClass();
}
