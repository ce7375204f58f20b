/*
 * Runs a screen whose behavior comes from an ActivityDelegate, which onCreate obtains from
 * ActivityLauncher.ActivityName.createDelegate. Each Android callback forwards to a delegate hook,
 * though not always the one of the same name: onPause calls delegate.onDestroy, onDestroy calls
 * delegate.onStart and onStop calls delegate.onLowMemory. A little shared state steers that
 * routing: wasPaused feeds the resumed notice, windowReady gates configuration changes, and
 * lastConfiguration is the snapshot that decides when the delegate restarts. A skin flag switches
 * the resources and plugin handler, and the page name and properties answer the tracker interface.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.view.widget.WidgetManager;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.Map;

public abstract class BaseMpayActivity extends PluginActivityProxy implements ITrackerHelper {
    /**
     * Set in onPause and read then cleared in onResume, so the delegate learns whether a pause
     * came before this resume.
     */
    private boolean wasPaused = false;
    /**
     * Assigned in onCreate and dereferenced by nearly every callback, so onCreate must run first;
     * when no delegate can be built, a stub is installed so that later callbacks still have an
     * object to call.
     */
    protected ActivityDelegate delegate;
    /**
     * Becomes true once onCreate passes the rebuild check and again whenever focus is gained, and
     * false on pause; only while it is true does delegate.onConfigurationChanged run.
     */
    private boolean windowReady = false;
    /**
     * Copy of the configuration taken on focus gain and after each change; handleConfigChange
     * compares it with the incoming one.
     */
    private Configuration lastConfiguration;
    private String pageName;
    private Map pageProperties;
    /**
     * Defaults to true; false makes getResources return the origin resources and getPluginHandler
     * return a fresh handler.
     */
    private boolean applySkin = true;
    private boolean ignored = false;

    /**
     * Must run before lastConfiguration is replaced, so that the old snapshot is compared with the
     * new configuration; any difference that ViewUtils reports restarts the delegate.
     */
    private void handleConfigChange(Configuration configuration) {
        if (ViewUtils.isConfigurationChanged(lastConfiguration, configuration)) {
            delegate.onRestart();
        }
    }

    /**
     * Passes this activity to the statically held AppConfig.sdkConfig callback, if one is set;
     * onCreate, onRestart and onConfigurationChanged call it first.
     */
    private void notifyListener() {
        LoginCallback listener = AppConfig.sdkConfig;
        if (listener != null) {
            listener.apply(this);
        }
    }

    public void setFullScreenLayout() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees every touch before keyboard handling and normal dispatch.
        delegate.onTouchEvent(event);

        View currentFocus = getCurrentFocus();
        // A focused view is required because its window token is what the keyboard is hidden from;
        // ViewUtils decides from the event whether to hide it.
        if (currentFocus != null && ViewUtils.shouldHideKeyboard(this, event)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // An exception thrown during view dispatch is logged and the touch is reported as not
        // consumed.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return false;
    }

    @Override
    public void finish() {
        try {
            super.finish();
            // The exit transition runs only if super.finish did not throw.
            ViewUtils.applyExitTransition(this);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        // Unless the tracker reports itself paused, this activity is registered with it again as
        // it closes.
        if (!ActivityTracker.getInstance().isPaused()) {
            ActivityTracker.getInstance().setCurrent(this, true);
        }
    }

    public void fixTranslucentStatus() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public String getAppKey() {
        return AnalyticsTracker.getInstance().getAppKey();
    }

    @Override
    public String getLibTag() {
        return AnalyticsTracker.getInstance().getChannel();
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public PluginHandler getPluginHandler() {
        // Skinned screens share the handler from ResourceUtils; with skinning off, every call
        // builds a new handler from an empty string.
        if (applySkin) {
            return ResourceUtils.getPluginHandler();
        } else {
            return new PluginHandler("");
        }
    }

    @Override
    public Resources getResources() {
        // getResources also feeds the focus-time configuration snapshot, so that snapshot follows
        // this flag as well.
        if (!applySkin) {
            return getOriginResources();
        }
        return super.getResources();
    }

    @Override
    public boolean forceReset() {
        return false;
    }

    @Override
    public boolean isIgnored() {
        return ignored;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delegate receives both the raw result and the ActivityResultData built from the
        // result code and intent.
        delegate.onActivityResult(requestCode, resultCode, data, ActivityResultData.from(resultCode, data));
    }

    @Override
    public void onBackPressed() {
        // The delegate may consume back; otherwise default handling runs, followed by the exit
        // transition.
        if (!delegate.interceptBack()) {
            super.onBackPressed();
            ViewUtils.applyExitTransition(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger2.log("BA: onConfigurationChanged: " + delegate.getClass().getSimpleName());

        notifyListener();

        // While paused or not yet focused, the delegate is not told of the change, but the
        // snapshot comparison below still runs.
        if (windowReady) {
            delegate.onConfigurationChanged(newConfig);
        }
        handleConfigChange(newConfig);
        // A copy is stored so that later changes to newConfig cannot alter the snapshot.
        lastConfiguration = new Configuration(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener and the saved-state restore run before any delegate exists.
        notifyListener();
        StateHelper.restore(this, savedInstanceState);

        // 初始化 Activity
        delegate = ActivityLauncher.ActivityName.createDelegate(this);
        if (delegate == null) {
            // 无法创建 delegate 时使用空实现并直接结束
            delegate = new ActivityDelegate(this) {
                @Override
                public IntentData parseIntent(Intent intent) {
                    return null;
                }
            };
            // super.onCreate must still run before finishing, or Android rejects the activity;
            // super.finish skips this class's finish, so neither the exit transition nor the
            // tracker update happens.
            super.onCreate(savedInstanceState);
            super.finish();
            return;
        }

        // The delegate is set up before super.onCreate: registration, intent parsing, intent
        // parameters, status bar, then its own onCreate.
        ActivityLauncher.ActivityName.onCreated(delegate);

        delegate.intentData = delegate.parseIntent(getIntent());
        delegate.applyIntentParams();
        delegate.applyStatusBar();
        delegate.onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
        // Returning here leaves windowReady false and the restored fragments in place.
        if (StateHelper.needRebuild(savedInstanceState)) {
            Log.d("MpayDebug", "needRebuild: " + delegate.getClass().getSimpleName());
            // 重建需要重新初始化
            super.finish();
            return;
        }

        windowReady = true;
        // The delegate builds its screen anew below: fragments that came back with the saved state
        // lack what it gave them, so they go before they make views.
        FragmentManager fragments = getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            // Each removal is committed at once, so no restored fragment reaches view creation.
            fragments.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        try {
            delegate.onSaveInstanceState(savedInstanceState);

            Logger2.log("BA: onCreate: " + delegate.getClass().getSimpleName());
            // The intent action is compared with the enum constant's name, so only that screen's
            // action turns skinning off.
            if (TextUtils.equals(ActivityLauncher.ActivityName.WebLinksActivity.name(), getIntent().getAction())) {
                // WebLinks 页面不应用皮肤
                setApplySkin(false);
            }

        } catch (Throwable t) {
            // Any failure in this block finishes the activity without the exit transition and logs
            // the message.
            super.finish();
            Logger2.logError(t.getMessage(), this);
            t.printStackTrace();
        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The delegate may inflate its own view for a tag; when it returns null, default inflation
        // is used.
        View view = delegate.createView(name, context, attrs);
        if (view == null) {
            view = super.onCreateView(name, context, attrs);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        delegate.onStart();

        Logger2.log("BA: onDestroy: " + delegate.getClass().getSimpleName());
        super.onDestroy();

        if (!ActivityTracker.getInstance().isPaused()) {
            // As in finish, the tracker's current activity is updated only while the tracker is
            // not paused.
            ActivityTracker.getInstance().setCurrent(this, true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onStop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The delegate sees the new intent before the superclass handles it.
        delegate.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        wasPaused = true;

        // Floating widgets are dismissed whenever the screen pauses.
        WidgetManager.getInstance().dismiss();

        // Cleared so that configuration changes arriving while paused skip
        // delegate.onConfigurationChanged.
        windowReady = false;
        delegate.onDestroy();
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        delegate.onWindowChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes only to the delegate; super is not called.
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        notifyListener();

        super.onRestart();

        delegate.onUserLeave();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        delegate.onRestoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityTracker.getInstance().setCurrent(this, true);

        delegate.applyStatusBar();
        delegate.onEnterBackground();
        // preResumed is false on the first resume after onCreate and true on a resume that follows
        // onPause.
        boolean preResumed = wasPaused;
        wasPaused = false;
        ActivityLauncher.ActivityName.onResumed(delegate, preResumed);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // StateHelper writes its marker before the delegate and the superclass add their state,
        // and onCreate reads it back through restore and needRebuild.
        StateHelper.save(savedInstanceState);

        delegate.onSaveState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        delegate.onExitBackground();
    }

    @Override
    public void onStop() {
        delegate.onLowMemory();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger2.log("BA: onWindowFocusChanged: " + delegate.getClass().getSimpleName() + " " + hasFocus);

        // Only focus gain applies the status bar, marks the window ready, takes the configuration
        // snapshot and registers this activity as current; the delegate is told of both gain and
        // loss.
        if (hasFocus) {
            delegate.applyStatusBar();
            windowReady = true;
            lastConfiguration = new Configuration(getResources().getConfiguration());
            ActivityTracker.getInstance().setCurrent(this, true);
        }
        delegate.onFocusChanged(hasFocus);
    }

    public void setApplySkin(boolean apply) {
        applySkin = apply;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageProperties(Map<String, Object> properties) {
        this.pageProperties = properties;
    }

    @Override
    public String getTrackName(Context context) {
        // Stays null until setPageName is called, and properties likewise until setPageProperties.
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return pageProperties;
    }
}
