/*
 * Loads one plugin package, used as a skin, on a background thread and caches the result per
 * instance. init compares the requested file name with the one already loaded: a match with a
 * cached PluginInfo answers at once. Otherwise an InitFileRunnable thread extracts the package,
 * has PluginCore parse it, and checks version, signature and the force-shutdown flag. It reports
 * through a private Callback, which updates the fields under the PluginFile lock and then calls
 * the caller's PluginFileCallBack on the loading thread. Both the calling thread and the loading
 * thread touch these fields, so writers synchronize on this object.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.utils.PluginFileUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;

public class PluginFile {
    private String packageName = "";
    /**
     * Used only in log tags, as PF_ plus this key.
     */
    private final String pluginKey;
    /**
     * Name of the file last requested or loaded; init compares it with the requested name to
     * decide whether to reload.
     */
    private String pluginName = "";
    private PluginInfo mPluginInfo;
    /**
     * True only when the last load succeeded with a non-null PluginInfo.
     */
    private boolean isLoadPluginOK = false;

    public PluginFile(String pluginName) {
        pluginKey = pluginName;
    }

    public synchronized void init(Context mContext, String pluginFileName, PluginLanguage specifyLanguage, SkinCheckInfo skinCheckInfo, final PluginFileCallBack pluginFileCallBack) {
        // A missing PluginInfo, as after a failed load, clears the remembered name so the
        // comparison below triggers a reload even for the same file.
        if (mPluginInfo == null) {
            isLoadPluginOK = false;
            pluginName = "";
            debugLog("pluginInfo is null. need to be reloaded");
        }
        if (!pluginName.equals(pluginFileName)) {
            isLoadPluginOK = false;
            mPluginInfo = null;

            if (mContext != null) {
                // Runs on the loading thread; the lock keeps these updates from interleaving with
                // an init on another thread, and the outer callback runs after the lock is
                // released.
                Callback ret = new Callback() {
                    @Override
                    public void onResult(boolean success, PluginInfo info) {
                        synchronized (PluginFile.this) {
                            isLoadPluginOK = success && info != null;
                            mPluginInfo = info;
                            // The name is kept only on success; after a failure mPluginInfo is
                            // null, so the next init resets the name anyway.
                            if (success) {
                                pluginName = pluginFileName;
                            }
                        }
                        pluginFileCallBack.onFinish(success, info);
                    }
                };
                // init returns before loading finishes; the result arrives only through
                // pluginFileCallBack.
                Thread initThread = new Thread(new InitFileRunnable(mContext, pluginFileName, null, specifyLanguage, skinCheckInfo, ret), "plugin-loading-file-thread");
                initThread.start();

            } else {
                // Without a context nothing is loaded, and the failure is reported on the calling
                // thread.
                pluginFileCallBack.onFinish(false, null);
                detailLog("init plugin file. input that context is null");
            }
        } else {
            // 如果已经是同一个皮肤就不重复计算了，post个finish回去即可
            detailLog("load skin pack resources in memory");
            // Same name and a cached PluginInfo: the stored result is reported synchronously, with
            // no new thread.
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }

    /**
     * Same flow as the other init, with packageName passed on to the extraction step; here the
     * name is recorded only by the runnable, not by the callback.
     */
    public synchronized void init(Context mContext, String pluginFileName, String packageName, PluginLanguage specifyLanguage, SkinCheckInfo skinCheckInfo, final PluginFileCallBack pluginFileCallBack) {
        if (mPluginInfo == null) {
            isLoadPluginOK = false;
            pluginName = "";
            debugLog("pluginInfo is null. need to be reloaded");
        }
        if (!pluginName.equals(pluginFileName)) {
            isLoadPluginOK = false;
            mPluginInfo = null;

            if (mContext != null) {
                Callback ret = new Callback() {
                    @Override
                    public void onResult(boolean success, PluginInfo info) {
                        synchronized (PluginFile.this) {
                            isLoadPluginOK = success && info != null;
                            mPluginInfo = info;
                        }
                        pluginFileCallBack.onFinish(success, info);
                    }
                };
                Thread initThread = new Thread(new InitFileRunnable(mContext, pluginFileName, packageName, specifyLanguage, skinCheckInfo, ret), "plugin-loading-file-thread");
                initThread.start();

            } else {
                pluginFileCallBack.onFinish(false, null);
                detailLog("init plugin file. input that context is null");
            }
        } else {
            // 如果已经是同一个皮肤就不重复计算了，post个finish回去即可
            detailLog("load skin pack resources in memory");
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }

    private void debugLog(String message) {
        PluginLogger.d("PF_" + pluginKey, message);
    }

    private void detailLog(String message) {
        PluginLogger.detail("PF_" + pluginKey + ": " + message);
    }

    /**
     * Returns true with no checks when skinCheckInfo is null; otherwise the package must pass a
     * version check and then match at least one whitelisted signature.
     */
    public boolean checkPluginFile(PluginInfo info, SkinCheckInfo skinCheckInfo) {
        if (skinCheckInfo == null) {
            return true;
        }
        try {
            if (info == null || info.mPackageInfo == null) {
                return false;
            }
            boolean skinIsSupport;
            detailLog("isStrictCheckMode: " + skinCheckInfo.isStrictCheckMode());
            try {
                // Strict mode needs the exact versionName; otherwise versionCode must reach the
                // minimum, e.g. a minimum of 100 accepts 100 or 120 but rejects 99.
                if (skinCheckInfo.isStrictCheckMode()) {
                    skinIsSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), info.mPackageInfo.versionName);
                    detailLog("skin isSupport: " + skinIsSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
                } else {
                    skinIsSupport = info.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                    detailLog("skin isSupport: " + skinIsSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
                }
            } catch (Throwable t) {
                skinIsSupport = !skinCheckInfo.isStrictCheckMode() ? TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), info.mPackageInfo.versionName) : info.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                detailLog("skin isSupport: " + skinIsSupport + (!skinCheckInfo.isStrictCheckMode() ? ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion() : ",minVersionCode: " + skinCheckInfo.getMinVersion()));
                PluginLogger.logStackTrace(t);
            }
            if (!skinIsSupport) {  // 如果返回的皮肤没有任何支持的版本号,则判断不支持该版本
                detailLog("skin noSupport ");
                return false;
            }
            boolean signatureLegal = false;
            // Any one of the plugin's signatures equal, ignoring case, to any whitelist entry is
            // enough; an empty list on either side leaves signatureLegal false.
            for (String signature : info.mSignatures) {
                for (String s : skinCheckInfo.getSignatures()) {
                    detailLog("signature: " + signature);
                    detailLog("whileList: " + s);
                    if (signature.equalsIgnoreCase(s)) {
                        signatureLegal = true;
                        break;
                    }
                }
                if (signatureLegal) {
                    break;
                }
            }
            if (!signatureLegal) {
                return false;
            }
        } catch (Exception e) {
            detailLog("checkPluginFile throw : " + e.getMessage());
            return false;
        }

        return true;
    }

    public boolean checkForceShutdownSkin(Context context) {
        // A true flag makes the runnable report failure even for a package that passed
        // checkPluginFile.
        return SkinUtils.getForceShutdownSkin(context);
    }

    /**
     * Synchronized because the loading thread calls it while other threads may read the name in
     * init.
     */
    public synchronized void setPluginFileName(String name) {
        pluginName = name;
    }

    /**
     * Internal result channel from InitFileRunnable to init; the PluginInfo is null whenever
     * failure is reported.
     */
    private interface Callback {
        void onResult(boolean success, PluginInfo info);
    }

    private class InitFileRunnable implements Runnable {
        Context context;
        Callback callback;
        private String packageName;
        private String pluginName;
        private PluginLanguage pluginLanguage;
        private SkinCheckInfo skinCheckInfo;

        InitFileRunnable(Context context, String pluginName, String packageName, PluginLanguage pluginLanguage, SkinCheckInfo skinCheckInfo, final Callback cb) {
            this.context = context;
            this.callback = cb;
            this.pluginName = pluginName;
            this.packageName = packageName;
            this.pluginLanguage = pluginLanguage;
            this.skinCheckInfo = skinCheckInfo;
        }

        public void run() {
            try {
                // A bare name with no directory part is treated as an asset and copied out of the
                // app's assets; a name with a path is extracted from the file system.
                String dirname = new File(pluginName).getParent();
                if (dirname == null) {
                    // Extracts into the directory from spliceSkinPath; a null or empty return
                    // means extraction failed and the load is reported as failed.
                    String unzippedSkinPath = PluginFileUtils.unzipCopyFromAssets(context, pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
                    if (unzippedSkinPath == null || TextUtils.isEmpty(unzippedSkinPath)) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        return;
                    }


                    // With no callback there is no one to report to, so loading stops after
                    // extraction.
                    if (callback == null) {
                        return;
                    }
                    // Recorded before the outcome is known; after a failure mPluginInfo stays
                    // null, so init clears the name on the next call.
                    setPluginFileName(pluginName);

                    debugLog("pluginFile: " + pluginName);

                    File apkFile = new File(unzippedSkinPath);
                    if (apkFile.exists()) {
                        // Made read-only before parsing.
                        apkFile.setReadOnly();
                    } else {
                        return;
                    }
                    // Depends on PluginCore.init having run; before that getInstance returns null
                    // and the exception handler reports failure.
                    PluginInfo pluginInfo = PluginCore.getInstance().loadPlugin(apkFile, context, pluginLanguage);
                    if (checkPluginFile(pluginInfo, skinCheckInfo)) {
                        // Success needs both a passing check and the force-shutdown flag off; any
                        // other outcome reports false with a null PluginInfo.
                        if (!checkForceShutdownSkin(context)) {
                            callback.onResult(true, pluginInfo);
                        } else {
                            callback.onResult(false, null);
                        }
                    } else {
                        callback.onResult(false, null);
                    }

                } else {
                    if (callback != null) {
                        setPluginFileName(pluginName);
                        debugLog("pluginFile: " + pluginName);
                        String skinPath = PluginFileUtils.unzip(pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
                        PluginInfo pluginInfo = null;
                        // If extraction gives no path, pluginInfo stays null; with a null
                        // skinCheckInfo this still reports success with a null PluginInfo, which
                        // leaves isLoadPluginOK false.
                        if (skinPath != null && !TextUtils.isEmpty(skinPath)) {
                            File apkFile = new File(skinPath);
                            pluginInfo = PluginCore.getInstance().loadPlugin(apkFile, context, pluginLanguage);
                        }

                        if (checkPluginFile(pluginInfo, skinCheckInfo)) {
                            if (!checkForceShutdownSkin(context)) {
                                callback.onResult(true, pluginInfo);
                            } else {
                                callback.onResult(false, null);
                            }
                        } else {
                            callback.onResult(false, null);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false, null);
                }
                detailLog("error when copying the skin package file, use the default skin");
            } finally {
                // Drops the context reference when run ends, so the finished runnable no longer
                // holds it.
                context = null;
            }
        }
    }
}
