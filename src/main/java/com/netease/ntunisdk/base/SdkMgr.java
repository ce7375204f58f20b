package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

/**
 * The UniSDK's entry: creates the channel SDK that the game ships (by class name) with its
 * secondary channels, and hands it out as the game's GamerInterface.
 */
public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.8.5";
    private static final int BASE_VERSION_CODE = 185;
    private static final String CHANNEL_CLASS = "com.netease.ntunisdk.SdkNetease";
    private static final String[] SECOND_CHANNEL_CLASSES = {"com.netease.ntunisdk.SdkNgplugin"};

    private static Context context;
    private static GamerInterface inst;

    private SdkMgr() {
    }

    /**
     * Creates the SDK for the game's activity; called again with another activity (the game
     * started anew), it creates a new one.
     */
    public static synchronized void init(Context ctx) {
        if (ctx == context && inst != null) {
            return;
        }
        context = ctx;
        ModulesManager.getInst().init(ctx);
        SdkBase channel = create(CHANNEL_CLASS, ctx);
        GamerInterface gamer = channel != null ? channel : new NoChannel(ctx);
        if (channel != null) {
            for (String name : SECOND_CHANNEL_CLASSES) {
                SdkBase sub = create(name, ctx);
                if (sub != null) {
                    channel.sdkInstMap.put(sub.getChannel(), sub);
                }
            }
        }
        gamer.setPropInt("BASE_VERSION_CODE", BASE_VERSION_CODE);
        gamer.setPropStr("UDID", DeviceUtils.getDeviceUDID(ctx, false, false));
        inst = gamer;
    }

    /** The game's SDK, or null before init. */
    public static synchronized GamerInterface getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    private static SdkBase create(String className, Context ctx) {
        try {
            return (SdkBase) Class.forName(className).getConstructor(Context.class).newInstance(ctx);
        } catch (ClassNotFoundException e) {
            UniSdkUtils.i(TAG, className + " is not installed");
        } catch (ReflectiveOperationException | RuntimeException e) {
            UniSdkUtils.e(TAG, "cannot create " + className + ": " + (e.getCause() != null ? e.getCause() : e));
        }
        return null;
    }
}
