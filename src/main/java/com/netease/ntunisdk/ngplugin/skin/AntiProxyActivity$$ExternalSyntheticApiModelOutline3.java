/*
 * Static forwarders that each take a FragmentActivity as the first argument and call the Activity
 * or Context method of the same or a matching name on it. All other arguments are passed through
 * unchanged, and the platform's result comes back as is. The class holds no state and has no
 * instance members, so its methods can be called in any order by any code that holds an activity.
 * No method checks its activity, so a null first argument ends in a NullPointerException at the
 * forwarded call. Anything the platform method throws reaches the caller unchanged.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Application;
import android.app.PictureInPictureParams;
import android.app.VoiceInteractor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.LocusId;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.UserHandle;
import android.view.ActionMode;
import android.view.Display;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.Menu;
import android.view.SearchEvent;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class AntiProxyActivity$$ExternalSyntheticApiModelOutline3 {
    /**
     * The activity supplies the platform's limit on how many remote actions a picture-in-picture
     * window shows; nothing here clamps or caches it.
     */
    public static int getMaxNumPictureInPictureActions(FragmentActivity _this) {
        return _this.getMaxNumPictureInPictureActions();
    }

    /**
     * The result is PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED for the
     * named permission, as checkSelfPermission defines.
     */
    public static int checkSelfPermission(FragmentActivity _this, String str) {
        return _this.checkSelfPermission(str);
    }

    /**
     * Null when the activity was not started as part of a voice interaction.
     */
    public static VoiceInteractor getVoiceInteractor(FragmentActivity _this) {
        return _this.getVoiceInteractor();
    }

    /**
     * The returned ComponentName is null when no matching service exists. A started service must
     * still call startForeground within the platform's time limit, or the system stops it.
     */
    public static ComponentName startForegroundService(FragmentActivity _this, Intent intent) {
        return _this.startForegroundService(intent);
    }

    public static Context createDeviceProtectedStorageContext(FragmentActivity _this) {
        return _this.createDeviceProtectedStorageContext();
    }

    /**
     * The int is the window type and the Bundle holds the window options; both go to the new
     * window context unchanged.
     */
    public static Context createWindowContext(FragmentActivity _this, int i, Bundle bundle) {
        return _this.createWindowContext(i, bundle);
    }

    public static Context createAttributionContext(FragmentActivity _this, String str) {
        return _this.createAttributionContext(str);
    }

    /**
     * The int is the registration flags argument. The returned Intent is the current sticky
     * broadcast that matches the filter, or null if there is none.
     */
    public static Intent registerReceiver(FragmentActivity _this, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return _this.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * This calls the registerReceiver overload that also takes the permission a sender must hold
     * and the Handler that onReceive runs on, with the flags int last.
     */
    public static Intent registerReceiverWithPermission(FragmentActivity _this, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return _this.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }

    /**
     * May be null when the activity cannot tell who started it.
     */
    public static Uri getReferrer(FragmentActivity _this) {
        return _this.getReferrer();
    }

    /**
     * The int is the ActionMode type, such as ActionMode.TYPE_PRIMARY or ActionMode.TYPE_FLOATING.
     */
    public static ActionMode onWindowStartingActionMode(FragmentActivity _this, ActionMode.Callback callback, int i) {
        return _this.onWindowStartingActionMode(callback, i);
    }

    public static Display getDisplay(FragmentActivity _this) {
        return _this.getDisplay();
    }

    public static DragAndDropPermissions requestDragAndDropPermissions(FragmentActivity _this, DragEvent dragEvent) {
        return _this.requestDragAndDropPermissions(dragEvent);
    }

    public static File getDataDir(FragmentActivity _this) {
        return _this.getDataDir();
    }

    public static String getOpPackageName(FragmentActivity _this) {
        return _this.getOpPackageName();
    }

    /**
     * Maps a system service class to the name that getSystemService(String) accepts; the class is
     * passed raw, without a type argument.
     */
    public static String getSystemServiceName(FragmentActivity _this, Class cls) {
        return _this.getSystemServiceName(cls);
    }

    /**
     * Tasks given to the returned Executor run on the activity's main thread.
     */
    public static Executor getMainExecutor(FragmentActivity _this) {
        return _this.getMainExecutor();
    }

    public static void showLockTaskEscapeMessage(FragmentActivity _this) {
        _this.showLockTaskEscapeMessage();
    }

    public static void unregisterActivityLifecycleCallbacks(FragmentActivity _this, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        _this.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static void setPictureInPictureParams(FragmentActivity _this, PictureInPictureParams pictureInPictureParams) {
        _this.setPictureInPictureParams(pictureInPictureParams);
    }

    /**
     * Arguments keep their exact order: here the int comes second and two Bundles come last,
     * whereas the forwarder below takes its int after the Handler.
     */
    public static void sendOrderedBroadcast(FragmentActivity _this, Intent intent, int i, String str, String str2, BroadcastReceiver broadcastReceiver, Handler handler, String str3, Bundle bundle, Bundle bundle2) {
        _this.sendOrderedBroadcast(intent, i, str, str2, broadcastReceiver, handler, str3, bundle, bundle2);
    }

    /**
     * This maps onto sendOrderedBroadcast(intent, receiverPermission, receiverAppOp,
     * resultReceiver, scheduler, initialCode, initialData, initialExtras). So str is the receiver
     * permission, str2 the app-op, i the initial result code, str3 the initial data and bundle the
     * initial extras.
     */
    public static void sendOrderedBroadcastWithPermission(FragmentActivity _this, Intent intent, String str, String str2, BroadcastReceiver broadcastReceiver, Handler handler, int i, String str3, Bundle bundle) {
        _this.sendOrderedBroadcast(intent, str, str2, broadcastReceiver, handler, i, str3, bundle);
    }

    public static void sendBroadcastWithMultiplePermissions(FragmentActivity _this, Intent intent, String[] strArr) {
        _this.sendBroadcastWithMultiplePermissions(intent, strArr);
    }

    public static void setLocusContext(FragmentActivity _this, LocusId locusId, Bundle bundle) {
        _this.setLocusContext(locusId, bundle);
    }

    /**
     * For the bound connection, i is the service group and i2 the importance within that group.
     */
    public static void updateServiceGroup(FragmentActivity _this, ServiceConnection serviceConnection, int i, int i2) {
        _this.updateServiceGroup(serviceConnection, i, i2);
    }

    public static void setTheme(FragmentActivity _this, Resources.Theme theme) {
        _this.setTheme(theme);
    }

    public static void startLocalVoiceInteraction(FragmentActivity _this, Bundle bundle) {
        _this.startLocalVoiceInteraction(bundle);
    }

    /**
     * The Consumer is raw-typed; the activity hands the list of its direct actions to it, and the
     * CancellationSignal can abort the request.
     */
    public static void onGetDirectActions(FragmentActivity _this, CancellationSignal cancellationSignal, Consumer consumer) {
        _this.onGetDirectActions(cancellationSignal, consumer);
    }

    /**
     * str names the direct action and bundle carries its arguments; the activity reports the
     * outcome through the raw-typed Consumer.
     */
    public static void onPerformDirectAction(FragmentActivity _this, String str, Bundle bundle, CancellationSignal cancellationSignal, Consumer consumer) {
        _this.onPerformDirectAction(str, bundle, cancellationSignal, consumer);
    }

    /**
     * The raw-typed List is filled by the activity with keyboard shortcut groups for the given
     * menu and device id.
     */
    public static void onProvideKeyboardShortcuts(FragmentActivity _this, List list, Menu menu, int i) {
        _this.onProvideKeyboardShortcuts(list, menu, i);
    }

    public static void setInheritShowWhenLocked(FragmentActivity _this, boolean z) {
        _this.setInheritShowWhenLocked(z);
    }

    /**
     * Declares NameNotFoundException, which the platform throws when the given listener component
     * is not installed.
     */
    public static void setVrModeEnabled(FragmentActivity _this, boolean z, ComponentName componentName) throws PackageManager.NameNotFoundException {
        _this.setVrModeEnabled(z, componentName);
    }

    public static boolean isActivityTransitionRunning(FragmentActivity _this) {
        return _this.isActivityTransitionRunning();
    }

    /**
     * This overload reports whether the activity entered picture-in-picture; the no-argument
     * overload further down returns nothing.
     */
    public static boolean enterPictureInPictureMode(FragmentActivity _this, PictureInPictureParams pictureInPictureParams) {
        return _this.enterPictureInPictureMode(pictureInPictureParams);
    }

    public static boolean moveSharedPreferencesFrom(FragmentActivity _this, Context context, String str) {
        return _this.moveSharedPreferencesFrom(context, str);
    }

    /**
     * str is the instance name that tells apart separate isolated instances of the same service, i
     * holds the bind flags, and connection callbacks run on the Executor.
     */
    public static boolean bindIsolatedService(FragmentActivity _this, Intent intent, int i, String str, Executor executor, ServiceConnection serviceConnection) {
        return _this.bindIsolatedService(intent, i, str, executor, serviceConnection);
    }

    /**
     * Callbacks to serviceConnection are delivered on the given Executor rather than the main
     * thread.
     */
    public static boolean bindService(FragmentActivity _this, Intent intent, int i, Executor executor, ServiceConnection serviceConnection) {
        return _this.bindService(intent, i, executor, serviceConnection);
    }

    /**
     * The bind targets the given user, and the int carries the bind flags.
     */
    public static boolean bindServiceAsUser(FragmentActivity _this, Intent intent, ServiceConnection serviceConnection, int i, UserHandle userHandle) {
        return _this.bindServiceAsUser(intent, serviceConnection, i, userHandle);
    }

    public static boolean showAssist(FragmentActivity _this, Bundle bundle) {
        return _this.showAssist(bundle);
    }

    public static boolean onSearchRequested(FragmentActivity _this, SearchEvent searchEvent) {
        return _this.onSearchRequested(searchEvent);
    }

    public static boolean deleteSharedPreferences(FragmentActivity _this, String str) {
        return _this.deleteSharedPreferences(str);
    }

    /**
     * The result tells whether the window's translucency was actually changed.
     */
    public static boolean setTranslucent(FragmentActivity _this, boolean z) {
        return _this.setTranslucent(z);
    }

    /**
     * Throws NameNotFoundException when no split with that name is installed for the app.
     */
    public static Context createContextForSplit(FragmentActivity _this, String str) throws PackageManager.NameNotFoundException {
        return _this.createContextForSplit(str);
    }

    public static Uri onProvideReferrer(FragmentActivity _this) {
        return _this.onProvideReferrer();
    }

    public static ActionMode startActionMode(FragmentActivity _this, ActionMode.Callback callback, int i) {
        return _this.startActionMode(callback, i);
    }

    public static void stopLocalVoiceInteraction(FragmentActivity _this) {
        _this.stopLocalVoiceInteraction();
    }

    public static void onTopResumedActivityChanged(FragmentActivity _this, boolean z) {
        _this.onTopResumedActivityChanged(z);
    }

    public static boolean isLocalVoiceInteractionSupported(FragmentActivity _this) {
        return _this.isLocalVoiceInteractionSupported();
    }

    /**
     * True when the app should explain why it needs the permission, typically after the user has
     * already denied it once.
     */
    public static boolean shouldShowRequestPermissionRationale(FragmentActivity _this, String str) {
        return _this.shouldShowRequestPermissionRationale(str);
    }

    /**
     * This overload returns nothing, unlike the PictureInPictureParams overload above.
     */
    public static void enterPictureInPictureMode(FragmentActivity _this) {
        _this.enterPictureInPictureMode();
    }

    public static void setTurnScreenOn(FragmentActivity _this, boolean z) {
        _this.setTurnScreenOn(z);
    }

    public static boolean isInMultiWindowMode(FragmentActivity _this) {
        return _this.isInMultiWindowMode();
    }

    public static void onLocalVoiceInteractionStopped(FragmentActivity _this) {
        _this.onLocalVoiceInteractionStopped();
    }

    public static void setShowWhenLocked(FragmentActivity _this, boolean z) {
        _this.setShowWhenLocked(z);
    }

    public static boolean onPictureInPictureRequested(FragmentActivity _this) {
        return _this.onPictureInPictureRequested();
    }

    public static void onLocalVoiceInteractionStarted(FragmentActivity _this) {
        _this.onLocalVoiceInteractionStarted();
    }

    public static boolean isInPictureInPictureMode(FragmentActivity _this) {
        return _this.isInPictureInPictureMode();
    }

    public static boolean isVoiceInteraction(FragmentActivity _this) {
        return _this.isVoiceInteraction();
    }

    public static boolean isDeviceProtectedStorage(FragmentActivity _this) {
        return _this.isDeviceProtectedStorage();
    }
}
