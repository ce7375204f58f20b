package com.netease.ntsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.netease.ntsharesdk.platform.Weibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the share plug-ins, routes each share to its platform and relays every result to the share-end
 * listener (or to the share's own listener), and hands the platform apps' answers that come back to the
 * game's activity to the plug-ins.
 */
public class ShareMgr {
    private static final ShareMgr inst = new ShareMgr();

    /** The app each platform shares through, by platform name. */
    private static final HashMap<String, String> APPS = new HashMap<>();

    static {
        APPS.put("Weibo", "com.sina.weibo");
    }

    final HashMap<String, Platform> platforms = new HashMap<>();
    private Context ctx;
    private volatile OnShareEndListener listener;
    /** Shares whose end goes to a listener of their own. */
    private final Map<ShareArgs, OnShareEndListener> ownListeners = Collections.synchronizedMap(new WeakHashMap<ShareArgs, OnShareEndListener>());
    private final OnShareEndListener relay = new OnShareEndListener() {
        @Override
        public void onShareEnd(String platform, int code, ShareArgs args) {
            OnShareEndListener l = ownListeners.remove(args);
            if (l == null) {
                l = listener;
            }
            if (l != null) {
                l.onShareEnd(platform, code, args);
            }
        }
    };

    public static ShareMgr getInst() {
        return inst;
    }

    /** Creates the plug-ins for this context, replacing those of an earlier one. */
    public synchronized void setContext(Context context) {
        ctx = context;
        platforms.clear();
        add(new Weibo(context));
    }

    private void add(Platform p) {
        p.shareEndListener = relay;
        platforms.put(p.getPlatformName(), p);
        p.initSdk();
    }

    public void setShareEndListener(OnShareEndListener listener) {
        this.listener = listener;
    }

    /** True when the platform's plug-in is here and its app is installed. */
    public synchronized boolean hasPlatform(String platform) {
        if (ctx == null || !platforms.containsKey(platform)) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(APPS.get(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareArgs args, String platform) {
        Platform p;
        synchronized (this) {
            p = platforms.get(platform);
        }
        if (p == null) {
            args.setFailMsg("unknown share platform: " + platform);
            relay.onShareEnd(platform, 2, args);
            return;
        }
        p.share(args);
    }

    public void share(ShareArgs args, String platform, Activity activity) {
        share(args, platform);
    }

    /** Shares as share(args, platform) does, the end going to endListener instead of the share-end listener. */
    public void share(ShareArgs args, String platform, OnShareEndListener endListener) {
        ownListeners.put(args, endListener);
        share(args, platform);
    }

    /** True when a plug-in of this name is here, its app installed or not. */
    public synchronized boolean holds(String platform) {
        return platforms.containsKey(platform);
    }

    /** An intent that came back to the game's activity (onNewIntent): a platform app's answer. */
    public void handleIntent(Intent intent) {
        for (Platform p : snapshot()) {
            p.handleIntent(intent);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (Platform p : snapshot()) {
            p.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private synchronized ArrayList<Platform> snapshot() {
        return new ArrayList<>(platforms.values());
    }
}
