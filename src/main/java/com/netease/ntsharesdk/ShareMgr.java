package com.netease.ntsharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.ntsharesdk.platform.Weibo;

import java.util.HashMap;

/**
 * Keeps the share plug-ins, routes each share to its platform and relays every result to the share-end
 * listener.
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
    private final OnShareEndListener relay = new OnShareEndListener() {
        @Override
        public void onShareEnd(String platform, int code, ShareArgs args) {
            OnShareEndListener l = listener;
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
}
