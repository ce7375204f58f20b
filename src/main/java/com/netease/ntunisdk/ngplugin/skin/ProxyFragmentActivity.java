/*
 * Lets code that receives this object read a plugin's skin resources, while almost every Activity,
 * Context and androidx operation is forwarded to a wrapped host FragmentActivity. The constructor
 * takes the SkinManager registered for the plugin key and attaches the host's base context. After
 * that, requests for resources, assets, theme, views by id and layout inflaters ask the skin
 * manager first. They fall back to the host when the key is empty, the manager returns null or
 * throws, or (on some paths) the skin is not applied. The only non-final field is the lazily built
 * skin inflater, which the public inflater getter and getSystemService share. Identity methods
 * also defer to the host, so from the proxy's side a proxy and its host compare as one activity.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DirectAction;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.SharedElementCallback;
import android.app.TaskStackBuilder;
import android.app.VoiceInteractor;
import android.app.assist.AssistContent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.LocusId;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelStore;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Most overrides below are one-line forwards to the host. Any inherited method that is not
 * overridden here runs against this object's own superclass state, not the host's. Adding a
 * forward in this class is how such a call gets redirected to the host.
 */
@SuppressWarnings("ALL")
public class ProxyFragmentActivity extends FragmentActivity {

    /**
     * The host that receives every forwarded call. Its resources, assets, theme, inflater and view
     * tree are also the fallbacks for the skin paths. The constructor dereferences it, so a null
     * host fails at construction.
     */
    private final FragmentActivity activity;
    /**
     * Captured once per proxy from PluginManager. Its apply flag is read again on each resource,
     * view or inflater request, so switching the skin on or off affects those paths without a new
     * proxy. The cached inflater is the exception.
     */
    private final SkinManager skinManager;
    /**
     * Stays null until the first inflater request made while a non-empty key has the skin applied.
     * Once built, it is reused for the life of this proxy, even if the apply flag later turns off.
     */
    private SkinLayoutInflater skinLayoutInflater;
    /**
     * TextUtils.isEmpty is true for both null and "". Either value turns off every skin path, so
     * the proxy then acts as a plain forwarder to the host.
     */
    private final String pluginKey;

    /**
     * super() runs the FragmentActivity constructor before any field here is assigned. An
     * overridden method that the superclass constructor calls therefore sees activity, skinManager
     * and pluginKey as null. getLifecycle below guards against exactly this.
     */
    public ProxyFragmentActivity(String pluginKey, FragmentActivity activity) {
        super();
        this.activity = activity;
        this.pluginKey = pluginKey;
        // This is evaluated even when the key is empty. Every skin path below checks the key again
        // before touching the manager, so an empty key never reaches it through those paths.
        this.skinManager = PluginManager.getInstance(pluginKey).getSkinManager();
        // ContextWrapper accepts a base context only once and throws if one is already set, so
        // this must stay the single attach. Context methods not overridden in this class then
        // resolve against the host's base context.
        this.attachBaseContext(activity.getBaseContext());
    }

    /**
     * The skinned Resources object is returned only when three things hold: the key is non-empty,
     * getApplySkin() is true, and the manager returns a non-null object. For example, key "p1"
     * with the skin off returns the host's resources.
     */
    @Override
    public Resources getResources() {
        try {
            // The key is checked first, so the skin manager is not consulted when the key is null
            // or empty.
            if (!TextUtils.isEmpty(pluginKey) && skinManager.getApplySkin()) {
                Resources resources = skinManager.getResources();
                if (resources != null) {
                    return resources;
                }
            }
        } catch (Exception e) {
            // Any Exception from the skin manager is logged with its stack trace rather than
            // rethrown. Control then falls through to the host's resources below.
            PluginLogger.detail("failed to get the Resources object in the plugin");
            PluginLogger.logStackTrace(e);
        }
        return activity.getResources();
    }

    /**
     * Unlike getResources, this does not check getApplySkin(). With a non-empty key, a non-null
     * AssetManager from the skin manager is returned even while the skin is off.
     */
    @Override
    public AssetManager getAssets() {
        try {
            if (!TextUtils.isEmpty(pluginKey)) {
                AssetManager assetManager = skinManager.getAssetManager();
                if (assetManager != null) {
                    return assetManager;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("failed to get AssetManager object in plugin");
            PluginLogger.logStackTrace(e);
        }
        return activity.getAssets();
    }

    /**
     * Passes the window attach notification straight to the host; the proxy keeps no window state
     * of its own.
     */
    @Override
    public void onAttachedToWindow() {
        activity.onAttachedToWindow();
    }

    /**
     * Like getAssets, this ignores the apply flag. Any non-null theme from the skin manager is
     * used whenever the key is non-empty, and a null theme or an exception falls back to the
     * host's theme.
     */
    @Override
    public Resources.Theme getTheme() {
        try {
            if (!TextUtils.isEmpty(pluginKey)) {
                // The host's current theme is the input to the skin manager. The setTheme forwards
                // below change that host theme, and the change then feeds into the next skinned
                // theme built here.
                Resources.Theme theme = skinManager.getTheme(activity.getTheme());
                if (theme != null) {
                    return theme;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("failed to get Theme object in plugin");
            PluginLogger.logStackTrace(e);
        }
        return activity.getTheme();
    }

    /**
     * Views are always looked up in the host's view tree. With a skin active, an id that is not
     * found there is translated through the skin manager and looked up again.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        try {
            // The arithmetic shift leaves the top byte, the resource package id. For example,
            // 0x7f0b0042 >> 24 is 0x7f (127), which passes the 0x7e (126) threshold. A framework
            // id such as 0x01020002 gives 1 and goes straight to the host lookup. An id with the
            // top bit set gives a negative value and is skipped as well.
            int pref = id >> 24;
            if (!TextUtils.isEmpty(pluginKey)
                    && pref >= 0x7e
                    && skinManager.getApplySkin()) {
                // The direct lookup comes first, so a view that already carries this id in the
                // host tree wins. No remapping or layout-params change happens in that case.
                View view = activity.findViewById(id);
                if (view != null) {
                    return (T) (view);
                }
                // The skin manager supplies a replacement id, and the host tree is searched again
                // with it.
                int mirrorId = skinManager.getId(id);
                // The cast is unchecked because of generic erasure. A view of the wrong type fails
                // at the caller's assignment, not here.
                T target = (T) activity.findViewById(mirrorId);

                // If no view has the mirror id, target is null and getLayoutParams throws
                // NullPointerException. The catch below logs it, and the host is then searched
                // with the original id. The layout-params update runs only for views whose params
                // are RelativeLayout.LayoutParams.
                if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    // 兼容RelativeLayout布局方式
                    SkinUtils.updateRelativeLayoutLayoutParams(target, pluginKey);
                }
                return target;
            }
        } catch (Exception e) {
            PluginLogger.detail("using plugin findViewById failed");
            PluginLogger.logStackTrace(e);
        }
        // This is also the path taken when the key is empty, the skin is off or the package byte
        // is below 0x7e.
        return activity.findViewById(id);
    }

    /**
     * Every call writes a detail log line before delegating. The catch takes any Throwable,
     * including Errors raised while building the skin inflater, and falls back to the host's
     * inflater.
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        try {
            PluginLogger.detail("get ProxyActivity getLayoutInflater");
            return this.getLayoutInflater(pluginKey);
        } catch (Throwable t) {
            PluginLogger.detail("get LayoutInflater object failed");
            PluginLogger.logStackTrace(t);
        }
        return activity.getLayoutInflater();
    }

    /**
     * Both callers pass the pluginKey field, so the parameter always equals it. This method has no
     * try block, so failures here reach the caller directly unless that caller catches them.
     */
    private LayoutInflater getLayoutInflater(String pluginKey) {
        // When the cache is already filled, the key and the apply flag are not checked again.
        if (skinLayoutInflater == null) {
            if (!TextUtils.isEmpty(pluginKey)) {
                // Without an applied skin nothing is cached. A later call made after the skin
                // becomes applied will therefore still build the skin inflater.
                if (skinManager.getApplySkin()) {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // The skin inflater wraps the host's inflater and receives this proxy, not the
                    // host, as its context argument. The proxy is the object whose resource, asset
                    // and theme methods above apply the skin.
                    skinLayoutInflater = new SkinLayoutInflater(inflater, this, pluginKey);
                    // The factory is installed right after construction, before the inflater is
                    // returned. The first inflater handed out therefore already carries
                    // SkinFactory2 for this key.
                    skinLayoutInflater.setFactory2(new SkinFactory2(pluginKey));
                }
            }
        }

        // When nothing was built, the host's own inflater is returned and not stored.
        return skinLayoutInflater == null ? activity.getLayoutInflater() : skinLayoutInflater;
    }

    /**
     * Returns the same host base context that the constructor attached.
     */
    @Override
    public Context getBaseContext() {
        return activity.getBaseContext();
    }

    /**
     * This runs the host's own setContentView, so a layout given by id is inflated by the host's
     * code rather than through this proxy's skin inflater. The resulting views land in the host
     * window that findViewById above searches.
     */
    @Override
    public void setContentView(int layoutResID) {
        activity.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        // A View passed here is placed into the host's window as is. Views built with this proxy's
        // skin inflater therefore keep whatever the skin produced.
        activity.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activity.setContentView(view, params);
    }

    /**
     * Window and WindowManager both come from the host, since the proxy has no window of its own
     * to return.
     */
    @Override
    public WindowManager getWindowManager() {
        return activity.getWindowManager();
    }

    @Override
    public Window getWindow() {
        return activity.getWindow();
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return activity.onCreateThumbnail(outBitmap, canvas);
    }

    @Override
    public void registerForContextMenu(View view) {
        activity.registerForContextMenu(view);
    }

    @Override
    public void unregisterForContextMenu(View view) {
        activity.unregisterForContextMenu(view);
    }

    @Override
    public void openContextMenu(View view) {
        activity.openContextMenu(view);
    }

    @Override
    public void closeContextMenu() {
        activity.closeContextMenu();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return activity.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        activity.onContextMenuClosed(menu);
    }

    @Override
    public boolean onSearchRequested() {
        return activity.onSearchRequested();
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        activity.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
    }

    @Override
    public void triggerSearch(String query, Bundle appSearchData) {
        activity.triggerSearch(query, appSearchData);
    }

    @Override
    public void takeKeyEvents(boolean get) {
        activity.takeKeyEvents(get);
    }

    /**
     * Menu inflation is not routed through the skin manager; it uses the host's MenuInflater.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }

    /**
     * This changes the host's theme. getTheme above then uses that host theme as the base for the
     * skinned one.
     */
    @Override
    public void setTheme(int resid) {
        activity.setTheme(resid);
    }

    /**
     * The host starts the activity, so the result is delivered to the host's onActivityResult, not
     * to this proxy.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivities(Intent[] intents) {
        activity.startActivities(intents);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return activity.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent) {
        return activity.startNextMatchingActivity(intent);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        activity.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        activity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public String getCallingPackage() {
        return activity.getCallingPackage();
    }

    @Override
    public ComponentName getCallingActivity() {
        return activity.getCallingActivity();
    }

    @Override
    public void setVisible(boolean visible) {
        activity.setVisible(visible);
    }

    @Override
    public boolean isFinishing() {
        return activity.isFinishing();
    }

    @Override
    public boolean isChangingConfigurations() {
        return activity.isChangingConfigurations();
    }

    @Override
    public void recreate() {
        activity.recreate();
    }

    /**
     * Finishing goes to the host, which ends the host activity itself.
     */
    @Override
    public void finish() {
        activity.finish();
    }

    @Override
    public void finishFromChild(Activity child) {
        activity.finishFromChild(child);
    }

    @Override
    public void finishActivity(int requestCode) {
        activity.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        activity.finishActivityFromChild(child, requestCode);
    }

    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return activity.createPendingResult(requestCode, data, flags);
    }

    /**
     * The application context is the host's and has none of the skin overrides of this proxy.
     */
    @Override
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        activity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public int getRequestedOrientation() {
        return activity.getRequestedOrientation();
    }

    @Override
    public int getTaskId() {
        return activity.getTaskId();
    }

    @Override
    public boolean isTaskRoot() {
        return activity.isTaskRoot();
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return activity.moveTaskToBack(nonRoot);
    }

    @Override
    public String getLocalClassName() {
        return activity.getLocalClassName();
    }

    @Override
    public ComponentName getComponentName() {
        return activity.getComponentName();
    }

    @Override
    public SharedPreferences getPreferences(int mode) {
        return activity.getPreferences(mode);
    }

    /**
     * Resolves any system service name by first asking the host for its service.
     */
    @Override
    public Object getSystemService(String name) {
        // The host's service is fetched even when it is about to be replaced.
        Object systemService = activity.getSystemService(name);
        // Only a LayoutInflater result is swapped. For example, LayoutInflater.from(proxy) asks
        // for the inflater service and gets the skin inflater when a skin is applied; a window
        // service request returns the host's WindowManager unchanged. The private getter is called
        // outside any try here, so its failures propagate to this caller, unlike with
        // getLayoutInflater().
        return systemService instanceof LayoutInflater ? this.getLayoutInflater(pluginKey) : systemService;
    }

    @Override
    public void setTitle(CharSequence title) {
        activity.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        activity.setTitle(titleId);
    }

    @Override
    public void setTitleColor(int textColor) {
        activity.setTitleColor(textColor);
    }

    @Override
    public ContentResolver getContentResolver() {
        return activity.getContentResolver();
    }

    /**
     * Package identity, and below, application info, are the host's, so system calls keyed on them
     * see the host app.
     */
    @Override
    public String getPackageName() {
        return activity.getPackageName();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return activity.getApplicationInfo();
    }

    /**
     * Class loading through this context uses the host's loader, not anything from the skin
     * manager.
     */
    @Override
    public ClassLoader getClassLoader() {
        return activity.getClassLoader();
    }


    @Override
    public PackageManager getPackageManager() {
        return activity.getPackageManager();
    }

    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return activity.getSystemServiceName(serviceClass);
    }

    /**
     * These are the host activity's own view-factory callbacks, separate from the SkinFactory2
     * installed on the skin inflater.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return activity.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return activity.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        activity.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The Theme-object overload also lands on the host, so both setTheme forms feed the base theme
     * used by getTheme.
     */
    @Override
    public void setTheme(Resources.Theme resid) {
        activity.setTheme(resid);
    }

    @Override
    public Looper getMainLooper() {
        return activity.getMainLooper();
    }

    @Override
    public Executor getMainExecutor() {
        return activity.getMainExecutor();
    }

    @Override
    public String getOpPackageName() {
        return activity.getOpPackageName();
    }

    @Override
    public String getAttributionTag() {
        return activity.getAttributionTag();
    }

    @Override
    public String getPackageResourcePath() {
        return activity.getPackageResourcePath();
    }

    @Override
    public String getPackageCodePath() {
        return activity.getPackageCodePath();
    }

    /**
     * Shared preferences, files, directories and databases below all resolve through the host.
     * Data written via the proxy is the same data the host sees.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return activity.getSharedPreferences(name, mode);
    }

    @Override
    public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
        return activity.moveSharedPreferencesFrom(sourceContext, name);
    }

    @Override
    public boolean deleteSharedPreferences(String name) {
        return activity.deleteSharedPreferences(name);
    }

    @Override
    public FileInputStream openFileInput(String name) throws FileNotFoundException {
        return activity.openFileInput(name);
    }

    @Override
    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
        return activity.openFileOutput(name, mode);
    }

    @Override
    public boolean deleteFile(String name) {
        return activity.deleteFile(name);
    }

    @Override
    public File getFileStreamPath(String name) {
        return activity.getFileStreamPath(name);
    }

    @Override
    public String[] fileList() {
        return activity.fileList();
    }

    @Override
    public File getDataDir() {
        return activity.getDataDir();
    }

    @Override
    public File getFilesDir() {
        return activity.getFilesDir();
    }

    @Override
    public File getNoBackupFilesDir() {
        return activity.getNoBackupFilesDir();
    }

    @Override
    public File getExternalFilesDir(String type) {
        return activity.getExternalFilesDir(type);
    }

    @Override
    public File[] getExternalFilesDirs(String type) {
        return activity.getExternalFilesDirs(type);
    }

    @Override
    public File getObbDir() {
        return activity.getObbDir();
    }

    @Override
    public File[] getObbDirs() {
        return activity.getObbDirs();
    }

    @Override
    public File getCacheDir() {
        return activity.getCacheDir();
    }

    @Override
    public File getCodeCacheDir() {
        return activity.getCodeCacheDir();
    }

    @Override
    public File getExternalCacheDir() {
        return activity.getExternalCacheDir();
    }

    @Override
    public File[] getExternalCacheDirs() {
        return activity.getExternalCacheDirs();
    }

    @Override
    public File[] getExternalMediaDirs() {
        return activity.getExternalMediaDirs();
    }

    @Override
    public File getDir(String name, int mode) {
        return activity.getDir(name, mode);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return activity.openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return activity.openOrCreateDatabase(name, mode, factory, errorHandler);
    }

    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return activity.moveDatabaseFrom(sourceContext, name);
    }

    @Override
    public boolean deleteDatabase(String name) {
        return activity.deleteDatabase(name);
    }

    @Override
    public File getDatabasePath(String name) {
        return activity.getDatabasePath(name);
    }

    @Override
    public String[] databaseList() {
        return activity.databaseList();
    }

    @Override
    public Drawable getWallpaper() {
        return activity.getWallpaper();
    }

    @Override
    public Drawable peekWallpaper() {
        return activity.peekWallpaper();
    }

    @Override
    public int getWallpaperDesiredMinimumWidth() {
        return activity.getWallpaperDesiredMinimumWidth();
    }

    @Override
    public int getWallpaperDesiredMinimumHeight() {
        return activity.getWallpaperDesiredMinimumHeight();
    }

    @Override
    public void setWallpaper(Bitmap bitmap) throws IOException {
        activity.setWallpaper(bitmap);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        activity.setWallpaper(data);
    }

    @Override
    public void clearWallpaper() throws IOException {
        activity.clearWallpaper();
    }

    /**
     * Broadcasts are sent with the host as the sending context.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        activity.sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        activity.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        activity.sendOrderedBroadcast(intent, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        activity.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user) {
        activity.sendBroadcastAsUser(intent, user);
    }

    @Override
    public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
        activity.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    @Override
    public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        activity.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, String receiverPermission, String receiverAppOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        activity.sendOrderedBroadcast(intent, receiverPermission, receiverAppOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void sendOrderedBroadcast(Intent intent, int flags, String receiverPermission, String receiverAppOp, BroadcastReceiver resultReceiver, Handler scheduler, String initialData, Bundle initialExtras, Bundle options) {
        activity.sendOrderedBroadcast(intent, flags, receiverPermission, receiverAppOp, resultReceiver, scheduler, initialData, initialExtras, options);
    }

    @Override
    public void sendStickyBroadcast(Intent intent) {
        activity.sendStickyBroadcast(intent);
    }

    @Override
    public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        activity.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void removeStickyBroadcast(Intent intent) {
        activity.removeStickyBroadcast(intent);
    }

    @Override
    public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
        activity.sendStickyBroadcastAsUser(intent, user);
    }

    @Override
    public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
        activity.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
    }

    @Override
    public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
        activity.removeStickyBroadcastAsUser(intent, user);
    }

    /**
     * Receivers are registered on the host. unregisterReceiver is forwarded too, so register and
     * unregister calls made through the proxy match up.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return activity.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return activity.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
        return activity.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        activity.unregisterReceiver(receiver);
    }

    /**
     * Services are started and bound by the host. unbindService is also forwarded, so binds and
     * unbinds made through the proxy pair on the same context.
     */
    @Override
    public ComponentName startService(Intent service) {
        return activity.startService(service);
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return activity.startForegroundService(service);
    }

    @Override
    public boolean stopService(Intent intent) {
        return activity.stopService(intent);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        return activity.bindService(intent, conn, flags);
    }

    @Override
    public boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        return activity.bindService(service, flags, executor, conn);
    }

    @Override
    public boolean bindIsolatedService(Intent service, int flags, String instanceName, Executor executor, ServiceConnection conn) {
        return activity.bindIsolatedService(service, flags, instanceName, executor, conn);
    }

    @Override
    public boolean bindServiceAsUser(Intent service, ServiceConnection conn, int flags, UserHandle user) {
        return activity.bindServiceAsUser(service, conn, flags, user);
    }

    @Override
    public void updateServiceGroup(ServiceConnection conn, int group, int importance) {
        activity.updateServiceGroup(conn, group, importance);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        activity.unbindService(conn);
    }

    @Override
    public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
        return activity.startInstrumentation(className, profileFile, arguments);
    }

    /**
     * Permission checks and enforcement below are answered for the host's identity.
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        return activity.checkPermission(permission, pid, uid);
    }

    @Override
    public int checkCallingPermission(String permission) {
        return activity.checkCallingPermission(permission);
    }

    @Override
    public int checkCallingOrSelfPermission(String permission) {
        return activity.checkCallingOrSelfPermission(permission);
    }

    @Override
    public int checkSelfPermission(String permission) {
        return activity.checkSelfPermission(permission);
    }

    @Override
    public void enforcePermission(String permission, int pid, int uid, String message) {
        activity.enforcePermission(permission, pid, uid, message);
    }

    @Override
    public void enforceCallingPermission(String permission, String message) {
        activity.enforceCallingPermission(permission, message);
    }

    @Override
    public void enforceCallingOrSelfPermission(String permission, String message) {
        activity.enforceCallingOrSelfPermission(permission, message);
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
        activity.grantUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(Uri uri, int modeFlags) {
        activity.revokeUriPermission(uri, modeFlags);
    }

    @Override
    public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
        activity.revokeUriPermission(toPackage, uri, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
        return activity.checkUriPermission(uri, pid, uid, modeFlags);
    }

    @Override
    public int checkCallingUriPermission(Uri uri, int modeFlags) {
        return activity.checkCallingUriPermission(uri, modeFlags);
    }

    @Override
    public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
        return activity.checkCallingOrSelfUriPermission(uri, modeFlags);
    }

    @Override
    public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
        return activity.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
    }

    @Override
    public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
        activity.enforceUriPermission(uri, pid, uid, modeFlags, message);
    }

    @Override
    public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
        activity.enforceCallingUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
        activity.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
    }

    @Override
    public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
        activity.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
    }

    /**
     * Derived contexts here and below are created from the host. Resources taken from them do not
     * pass through this proxy's skin overrides.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return activity.createPackageContext(packageName, flags);
    }

    @Override
    public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
        return activity.createContextForSplit(splitName);
    }

    /**
     * For example, a configuration context made here for a locale change carries host resources,
     * not skinned ones.
     */
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return activity.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public Context createDisplayContext(Display display) {
        return activity.createDisplayContext(display);
    }

    @Override
    public Context createWindowContext(int type, Bundle options) {
        return activity.createWindowContext(type, options);
    }

    @Override
    public Context createAttributionContext(String attributionTag) {
        return activity.createAttributionContext(attributionTag);
    }

    @Override
    public boolean isRestricted() {
        return activity.isRestricted();
    }

    @Override
    public Display getDisplay() {
        return activity.getDisplay();
    }

    @Override
    public Context createDeviceProtectedStorageContext() {
        return activity.createDeviceProtectedStorageContext();
    }

    @Override
    public boolean isDeviceProtectedStorage() {
        return activity.isDeviceProtectedStorage();
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        activity.registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        activity.unregisterComponentCallbacks(callback);
    }

    @Override
    public void sendBroadcastWithMultiplePermissions(Intent intent, String[] receiverPermissions) {
        activity.sendBroadcastWithMultiplePermissions(intent, receiverPermissions);
    }

    /**
     * Returning the host's hash keeps hashCode consistent with equals below. A proxy and its host
     * land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return activity.hashCode();
    }

    /**
     * The check first compares references, then unwraps another proxy to its host before comparing
     * with this host. For example, two proxies over host H give H.equals(H). Whether
     * host.equals(proxy) agrees depends on the host class's own equals.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || activity.equals(obj instanceof ProxyFragmentActivity
                ? ((ProxyFragmentActivity) obj).activity : obj);
    }

    /**
     * Log output built from the proxy prints the host's description.
     */
    @Override
    public String toString() {
        return activity.toString();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        activity.onPointerCaptureChanged(hasCapture);
    }

    /**
     * The intent read or replaced here is the host's launch intent.
     */
    @Override
    public Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public void setIntent(Intent newIntent) {
        activity.setIntent(newIntent);
    }

    @Override
    public void setLocusContext(LocusId locusId, Bundle bundle) {
        activity.setLocusContext(locusId, bundle);
    }

    @Override
    public LoaderManager getLoaderManager() {
        return activity.getLoaderManager();
    }

    @Override
    public View getCurrentFocus() {
        return activity.getCurrentFocus();
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        activity.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        activity.unregisterActivityLifecycleCallbacks(callback);
    }

    /**
     * Lifecycle callbacks below are direct calls on the host's methods. They do not pass through
     * the framework's lifecycle dispatch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        activity.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        activity.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        activity.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onStateNotSaved() {
        activity.onStateNotSaved();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        activity.onTopResumedActivityChanged(isTopResumedActivity);
    }

    @Override
    public boolean isVoiceInteraction() {
        return activity.isVoiceInteraction();
    }

    @Override
    public boolean isVoiceInteractionRoot() {
        return activity.isVoiceInteractionRoot();
    }

    @Override
    public VoiceInteractor getVoiceInteractor() {
        return activity.getVoiceInteractor();
    }

    @Override
    public boolean isLocalVoiceInteractionSupported() {
        return activity.isLocalVoiceInteractionSupported();
    }

    @Override
    public void startLocalVoiceInteraction(Bundle privateOptions) {
        activity.startLocalVoiceInteraction(privateOptions);
    }

    @Override
    public void onLocalVoiceInteractionStarted() {
        activity.onLocalVoiceInteractionStarted();
    }

    @Override
    public void onLocalVoiceInteractionStopped() {
        activity.onLocalVoiceInteractionStopped();
    }

    @Override
    public void stopLocalVoiceInteraction() {
        activity.stopLocalVoiceInteraction();
    }

    /**
     * Saving state writes the host's state into the given bundles.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        activity.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public CharSequence onCreateDescription() {
        return activity.onCreateDescription();
    }

    @Override
    public void onProvideAssistData(Bundle data) {
        activity.onProvideAssistData(data);
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        activity.onProvideAssistContent(outContent);
    }

    @Override
    public void onGetDirectActions(CancellationSignal cancellationSignal, Consumer<List<DirectAction>> callback) {
        activity.onGetDirectActions(cancellationSignal, callback);
    }

    @Override
    public void onPerformDirectAction(String actionId, Bundle arguments, CancellationSignal cancellationSignal, Consumer<Bundle> result) {
        activity.onPerformDirectAction(actionId, arguments, cancellationSignal, result);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        activity.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public boolean showAssist(Bundle args) {
        return activity.showAssist(args);
    }

    @Override
    public void reportFullyDrawn() {
        activity.reportFullyDrawn();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        activity.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        activity.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public boolean isInMultiWindowMode() {
        return activity.isInMultiWindowMode();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        activity.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        activity.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public boolean isInPictureInPictureMode() {
        return activity.isInPictureInPictureMode();
    }

    @Override
    public void enterPictureInPictureMode() {
        activity.enterPictureInPictureMode();
    }

    @Override
    public boolean enterPictureInPictureMode(PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }

    @Override
    public void setPictureInPictureParams(PictureInPictureParams params) {
        activity.setPictureInPictureParams(params);
    }

    @Override
    public int getMaxNumPictureInPictureActions() {
        return activity.getMaxNumPictureInPictureActions();
    }

    @Override
    public boolean onPictureInPictureRequested() {
        return activity.onPictureInPictureRequested();
    }

    /**
     * Configuration-change and memory callbacks are handed to the host unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        activity.onConfigurationChanged(newConfig);
    }

    @Override
    public int getChangingConfigurations() {
        return activity.getChangingConfigurations();
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        return activity.getLastNonConfigurationInstance();
    }

    @Override
    public void onLowMemory() {
        activity.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        activity.onTrimMemory(level);
    }

    /**
     * The platform fragment manager is the host's; the support manager further down is forwarded
     * the same way.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return activity.getFragmentManager();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        activity.onAttachFragment(fragment);
    }

    /**
     * The deprecated cursor management is kept as a forward so cursors are tied to the host's
     * lifecycle.
     */
    @Deprecated
    @Override
    public void startManagingCursor(Cursor c) {
        activity.startManagingCursor(c);
    }

    @Deprecated
    @Override
    public void stopManagingCursor(Cursor c) {
        activity.stopManagingCursor(c);
    }

    @Override
    public ActionBar getActionBar() {
        return activity.getActionBar();
    }

    @Override
    public void setActionBar(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }

    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        activity.setTaskDescription(taskDescription);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        activity.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean isImmersive() {
        return activity.isImmersive();
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        return activity.setTranslucent(translucent);
    }

    @Override
    public boolean requestVisibleBehind(boolean visible) {
        return activity.requestVisibleBehind(visible);
    }

    @Override
    public void onVisibleBehindCanceled() {
        activity.onVisibleBehindCanceled();
    }

    @Override
    public void onEnterAnimationComplete() {
        activity.onEnterAnimationComplete();
    }

    @Override
    public void setImmersive(boolean immersive) {
        activity.setImmersive(immersive);
    }

    @Override
    public void setVrModeEnabled(boolean enabled, ComponentName requestedComponent) throws PackageManager.NameNotFoundException {
        activity.setVrModeEnabled(enabled, requestedComponent);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return activity.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return activity.startActionMode(callback, type);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return activity.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return activity.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        activity.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        activity.onActionModeFinished(mode);
    }

    @Override
    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return activity.shouldUpRecreateTask(targetIntent);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        return activity.navigateUpTo(upIntent);
    }

    @Override
    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return activity.navigateUpToFromChild(child, upIntent);
    }

    @Override
    public Intent getParentActivityIntent() {
        return activity.getParentActivityIntent();
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        activity.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(SharedElementCallback callback) {
        activity.setExitSharedElementCallback(callback);
    }

    @Override
    public void postponeEnterTransition() {
        activity.postponeEnterTransition();
    }

    @Override
    public void startPostponedEnterTransition() {
        activity.startPostponedEnterTransition();
    }

    @Override
    public DragAndDropPermissions requestDragAndDropPermissions(DragEvent event) {
        return activity.requestDragAndDropPermissions(event);
    }

    @Override
    public void startLockTask() {
        activity.startLockTask();
    }

    @Override
    public void stopLockTask() {
        activity.stopLockTask();
    }

    @Override
    public void showLockTaskEscapeMessage() {
        activity.showLockTaskEscapeMessage();
    }

    @Override
    public void setShowWhenLocked(boolean showWhenLocked) {
        activity.setShowWhenLocked(showWhenLocked);
    }

    @Override
    public void setInheritShowWhenLocked(boolean inheritShowWhenLocked) {
        activity.setInheritShowWhenLocked(inheritShowWhenLocked);
    }

    @Override
    public void setTurnScreenOn(boolean turnScreenOn) {
        activity.setTurnScreenOn(turnScreenOn);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        activity.addContentView(view, params);
    }

    @Override
    public TransitionManager getContentTransitionManager() {
        return activity.getContentTransitionManager();
    }

    @Override
    public void setContentTransitionManager(TransitionManager tm) {
        activity.setContentTransitionManager(tm);
    }

    @Override
    public Scene getContentScene() {
        return activity.getContentScene();
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        activity.setFinishOnTouchOutside(finish);
    }

    /**
     * Key handling below is the host's, so key results reflect the host's handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return activity.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return activity.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return activity.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * Back presses run the host's back handling.
     */
    @Override
    public void onBackPressed() {
        activity.onBackPressed();
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return activity.onKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return activity.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return activity.onTrackballEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return activity.onGenericMotionEvent(event);
    }

    @Override
    public void onUserInteraction() {
        activity.onUserInteraction();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        activity.onWindowAttributesChanged(params);
    }

    @Override
    public void onContentChanged() {
        activity.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        activity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDetachedFromWindow() {
        activity.onDetachedFromWindow();
    }

    @Override
    public boolean hasWindowFocus() {
        return activity.hasWindowFocus();
    }

    /**
     * Event dispatch below enters the host's window and view hierarchy, the same tree findViewById
     * searches.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return activity.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return activity.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return activity.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return activity.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return activity.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return activity.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return activity.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return activity.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return activity.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return activity.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return activity.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        activity.onPanelClosed(featureId, menu);
    }

    @Override
    public void invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }

    /**
     * Options-menu callbacks run the host's implementations, using the host's MenuInflater from
     * above.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return activity.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return activity.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        activity.onOptionsMenuClosed(menu);
    }

    @Override
    public void openOptionsMenu() {
        activity.openOptionsMenu();
    }

    @Override
    public void closeOptionsMenu() {
        activity.closeOptionsMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onNavigateUp() {
        return activity.onNavigateUp();
    }

    @Override
    public boolean onNavigateUpFromChild(Activity child) {
        return activity.onNavigateUpFromChild(child);
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        activity.onCreateNavigateUpTaskStack(builder);
    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        activity.onPrepareNavigateUpTaskStack(builder);
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return activity.onSearchRequested(searchEvent);
    }

    /**
     * Permission request results are delivered to the host's handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean isActivityTransitionRunning() {
        return activity.isActivityTransitionRunning();
    }

    /**
     * The Bundle-options overloads forward exactly like the plain forms above.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        activity.startActivities(intents, options);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activity.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return activity.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        return activity.startNextMatchingActivity(intent, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        activity.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        activity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activity.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public Uri getReferrer() {
        return activity.getReferrer();
    }

    @Override
    public Uri onProvideReferrer() {
        return activity.onProvideReferrer();
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed();
    }

    @Override
    public void finishAffinity() {
        activity.finishAffinity();
    }

    @Override
    public void finishAfterTransition() {
        activity.finishAfterTransition();
    }

    @Override
    public void finishAndRemoveTask() {
        activity.finishAndRemoveTask();
    }

    @Override
    public boolean releaseInstance() {
        return activity.releaseInstance();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        activity.onActivityReenter(resultCode, data);
    }

    @Override
    public void supportFinishAfterTransition() {
        activity.supportFinishAfterTransition();
    }

    @Override
    public void setEnterSharedElementCallback(androidx.core.app.SharedElementCallback callback) {
        activity.setEnterSharedElementCallback(callback);
    }

    @Override
    public void setExitSharedElementCallback(androidx.core.app.SharedElementCallback listener) {
        activity.setExitSharedElementCallback(listener);
    }

    @Override
    public void supportPostponeEnterTransition() {
        activity.supportPostponeEnterTransition();
    }

    @Override
    public void supportStartPostponedEnterTransition() {
        activity.supportStartPostponedEnterTransition();
    }

    /**
     * ViewModels obtained with the proxy as owner come from the host's store and are shared with
     * the host.
     */
    @Override
    public ViewModelStore getViewModelStore() {
        return activity.getViewModelStore();
    }

    /**
     * During super() in the constructor, activity is still null, because fields are assigned only
     * after super() returns. If the superclass constructor asks for the lifecycle then, it gets
     * this object's own.
     */
    @Override
    public Lifecycle getLifecycle() {
        // After construction, the host's lifecycle is returned, so observers registered through
        // the proxy follow the host.
        return activity == null ? super.getLifecycle() : activity.getLifecycle();
    }

    /**
     * Retained non-configuration objects are the host's, stored and read back through the host.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return activity.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return activity.getLastCustomNonConfigurationInstance();
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        activity.onAttachFragment(fragment);
    }

    /**
     * Fragments committed through this manager are attached to the host, so their activity is the
     * host rather than this proxy.
     */
    @Override
    public androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Override
    public androidx.loader.app.LoaderManager getSupportLoaderManager() {
        return activity.getSupportLoaderManager();
    }

    /**
     * The result goes to the host, as with the two-argument form above.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode) {
        activity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        activity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startIntentSenderFromFragment(androidx.fragment.app.Fragment fragment, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activity.startIntentSenderFromFragment(fragment, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * Extra data is stored on and read back from the host, so both calls see the same entries.
     */
    @Override
    public void putExtraData(ComponentActivity.ExtraData extraData) {
        activity.putExtraData(extraData);
    }

    @Override
    public <T extends ComponentActivity.ExtraData> T getExtraData(Class<T> extraDataClass) {
        return activity.getExtraData(extraDataClass);
    }

    /**
     * Passes the host's raw key dispatch result straight back.
     */
    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        return activity.superDispatchKeyEvent(event);
    }

}
