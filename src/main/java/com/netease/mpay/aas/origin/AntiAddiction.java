/*
 * Runs the anti-addiction session for a game as a process-wide singleton. It forwards role enter
 * and quit calls and real-name checks to an AasManager, then turns the results that come back
 * through the AasManager.Listener callbacks into timers, countdown floats and dialogs on the game
 * activity. When a timing result has time left, it schedules two timers on the shared
 * TimingScheduler: a forced stop after leftTime seconds and the next timing request after
 * getNextInterval seconds. When no time is left, it quits and resets the session. State shared
 * with the package's Runnable and listener classes goes through the static accessors, chiefly the
 * volatile flags and lastMessage, which most dialogs use as their text. init must run first
 * because it builds aasCallback, the float views and the listener registrations.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.net.RealnameQueryResponse;
import com.netease.mpay.aas.origin.wigdet.AasDialog;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives foreground and background changes through ForegroundMonitor.ForegroundListener, and
 * enter, timing, query and error results through AasManager.Listener.
 */
public class AntiAddiction implements ForegroundMonitor.ForegroundListener, AasManager.Listener {
    public static final int AAS_CLOSE = 1;
    public static final int AAS_KEEP = 0;
    public static final int AAS_LOGOUT = 3;
    public static final int AAS_RESTART = 2;
    public static final int AAS_UNKNOWN = 4;

    /**
     * Created lazily by getInstance under the class lock; onGameQuit sets it to null, so the next
     * getInstance call builds a fresh object.
     */
    private static AntiAddiction instance;
    /**
     * Holds every keyed timer this class uses: "1" for the background quit, "2" for the next
     * timing request, "3" for the left-time refresh, "4" for the forced stop and "5" for the tip
     * float. resetState cancels all of them at once.
     */
    private final TimingScheduler timingHandler = new TimingScheduler();
    private final AasSession config = new AasSession();
    /**
     * Makes init run only once until onGameQuit clears it again.
     */
    private volatile boolean initialized;
    /**
     * A prompt supplied by the game through setRealNameDialog. It is a different object from
     * realnameDialog below, and onRealName does nothing while it is null.
     */
    private RealNameDialog realNameDialog;
    /**
     * Set by onGameQuit and by onQuerySuccess status 1, and cleared only by roleEnter. While it is
     * true, timers, background handling and no-time-left dialogs are skipped.
     */
    private volatile boolean gameQuit;

    private Activity gameActivity;
    private OnAASHandleExtraDataListener extraDataListener;

    private AasManager aasClient = new AasManager();
    private com.netease.mpay.aas.origin.wigdet.TipFloatView realnameFloat;
    private com.netease.mpay.aas.origin.wigdet.CountdownFloatView countdownFloat;

    /**
     * Set when the game is told of a timeout instead of being shown a dialog. showNoTimeLeftDialog
     * consumes it exactly once.
     */
    private volatile boolean timeoutNotified;
    /**
     * Set only when the 60-second background task has already quit the session, so that
     * onForeground knows it must re-enter.
     */
    private volatile boolean pendingForeground;
    /**
     * Set by onAASError. Cleared by roleEnter and by onQuerySuccess status 0 or 2. While it is
     * true, the background and foreground handlers do nothing.
     */
    private volatile boolean aasStopped;

    /**
     * True while the CountdownDialog is showing, so that a second dialog cannot open on top of it.
     */
    private volatile boolean leftTimeShowing;

    /**
     * Also blocks showFloatCountdown. The dialog result does not clear it; only resetState,
     * roleQuit and the logout callback do, so the countdown dialog appears at most once per
     * session.
     */
    private volatile boolean floatPending;

    /**
     * Set by TimingTask once the tip float is shown. showTimingFloat skips while it is true, and
     * resetState clears it.
     */
    private volatile boolean floatShown;

    /**
     * The confirm dialog built by RealnameDialogTask. It is written under the instance lock,
     * dismissed by checkRealnameStatus and cleared by OnCloseClick.
     */
    private volatile Dialog realnameDialog;

    /**
     * The most recent server message. It is the text of the logout and quit dialogs and the
     * preferred text of the no-time-left path.
     */
    private String lastMessage;
    /**
     * Saved by checkRealnameWithSn. checkRealnameStatus queries only if its arguments match it,
     * and the wrapped onCheckResult sets it to null, so each snapshot serves one check.
     */
    private RealnameSnapshot checkParams;

    private final EventQueue cacheDispatcher = new EventQueue();
    private final MethodCache methodCache = new MethodCache();
    /**
     * The wrapper built in init around the game's callback. It is null until init runs, and
     * several paths test it before use.
     */
    private AasCallback aasCallback;


    private AntiAddiction() {
    }

    public static AntiAddiction getInstance() {
        synchronized (AntiAddiction.class) {
            if (null == instance) {
                instance = new AntiAddiction();
            }
            return instance;
        }
    }

    /**
     * Hands the Application to the foreground monitor and the app initializer. It touches no
     * instance state, so it can run before getInstance or init.
     */
    public static void onApplicationCreate(Application app) {
        ForegroundMonitor.init(app);
        AasAppInitializer.init(app);
    }

    /**
     * Any confirm dialog still open is dismissed first. The instance lock is taken because
     * RealnameDialogTask assigns that field under the same lock.
     */
    public void checkRealnameStatus(String callbackUrl, String platform) {
        Logger2.log("checkRealnameStatus: sdkUid: " + callbackUrl + ", platform: " + platform);
        synchronized (this) {
            if (realnameDialog != null) {
                realnameDialog.dismiss();
                realnameDialog = null;
            }
        }

        // The query runs only when both arguments are non-empty and equal the sdkUid and platform
        // stored by checkRealnameWithSn. Otherwise it reports (false, false) at once.
        if (TextUtils.isEmpty(callbackUrl) || TextUtils.isEmpty(platform) || checkParams == null || !checkParams.matches(callbackUrl, platform)) {
            aasCallback.onCheckResult(false, false);
        } else {
            // The extra value passed here is the callback argument that was stored by
            // checkRealnameWithSn.
            aasClient.checkRealnameStatus(config.getLogUrl(), callbackUrl, config.getChannel(), platform, checkParams.extra, new EventSender.SendCallback() {
                @Override
                public void onSuccess(GameEvent event, com.netease.mpay.aas.origin.net.BaseResponse rawResponse) {
                    RealnameQueryResponse response = (RealnameQueryResponse) rawResponse;

                    if (response.isVerifiedAdult()) {
                        AntiAddiction.this.aasCallback.onCheckResult(true, false);
                    } else if (response.needVerify()) {
                        AntiAddiction.this.aasCallback.onCheckResult(false, true);
                    } else if (response.isMinor()) {
                        // A minor still gets a forced real-name request unless getVerifyType is 3.
                        // For example, verifyType 2 reports (false, true), while 3 reports (false,
                        // false).
                        boolean forceRealName = response.getVerifyType() != 3;
                        AntiAddiction.this.aasCallback.onCheckResult(false, forceRealName);
                    } else {
                        AntiAddiction.this.aasCallback.onCheckResult(false, false);
                    }
                }

                @Override
                public boolean onError(GameEvent event, int error, String errorStr, int errorModule) {
                    AntiAddiction.this.aasCallback.onCheckResult(false, false);
                    return false;
                }
            });
        }

    }

    /**
     * The snapshot stores channel as its platform. A later checkRealnameStatus call must therefore
     * pass this same channel to match.
     */
    public void checkRealnameWithSn(final String channelSrc, int nextAction, final String loginName, String loginToken, int gameId, String channel, String callback) {
        StringBuilder logStrBuilder = new StringBuilder("checkRealnameWithSn: ");
        logStrBuilder.append(channelSrc);
        logStrBuilder.append(", aid:");
        logStrBuilder.append(nextAction);
        logStrBuilder.append(", sdkUid:");
        logStrBuilder.append(loginName);
        logStrBuilder.append(", roleId:");
        logStrBuilder.append(loginToken);
        logStrBuilder.append(", hostId:");
        logStrBuilder.append(gameId);
        Logger2.log(logStrBuilder.toString());
        updateAasClientLoginSn(channelSrc);
        checkParams = new RealnameSnapshot(loginName, callback, channel);
        AdRecord record = AdRecord.create(channelSrc, nextAction, loginName, loginToken, gameId, channel, callback);

        // A network result (isNet true) goes to showNoTimeLeftDialogInner2 with gameAid. Any other
        // result counts as a pass and reports (true, false).
        aasClient.checkRole(record, new CheckCallback() {
            @Override
            public void onCheckResult(boolean isNet, int action, int gameAid, String message) {
                if (isNet) {
                    // When action is 400 and no message came back, a localized network-error text
                    // is substituted, but only if the activity can still load resources.
                    if (action == 400 && TextUtils.isEmpty(message) && !ActivityUtils.isActivityGone(gameActivity)) {
                        message = com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_network_error);
                    }
                    showNoTimeLeftDialogInner2(gameAid, message);
                } else {
                    if (aasCallback != null) {
                        aasCallback.onCheckResult(true, false);
                    }
                }
            }
        });
    }

    /**
     * When the client has entered, or when autoLogin (set by setAutoTimeoutAlert) is on, the
     * dialog is shown now. Otherwise the game is only notified and may call showNoTimeLeftDialog
     * later.
     */
    public void checkShowNoTimeLeftDialog() {
        if (aasClient.isEntered() || config.autoLogin) {
            showNoTimeLeftDialogImpl();
        } else {
            notifyGameTimeout();
        }
    }

    public String getApiKey() {
        return config.getToken();
    }

    public AasSession getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public String getGameId() {
        return config.getApiUrl();
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    /**
     * Synchronized and guarded by initialized, so a second call returns without effect. It resets
     * the session flags, stores the activity, configures the hosts and fills the default real-name
     * texts from resources. It then wraps the callback, registers this object with the client and
     * the TimingMonitor, builds both float views and subscribes to foreground changes.
     */
    public synchronized void init(Activity activity, String mainHostUrl, String gmUrl, String apiUrl, String logUrl, String token, String sessionKey, final AasCallback callback) {
        if (initialized) {
            return;
        }
        if (aasClient == null) {
            aasClient = new AasManager();
        }
        initialized = true;
        timeoutNotified = false;
        aasStopped = false;
        leftTimeShowing = false;

        gameActivity = activity;
        ForegroundMonitor.countLive(activity);

        config.updateHosts(mainHostUrl, gmUrl, apiUrl, logUrl, token, sessionKey);
        String realNameMsg = com.netease.mpay.ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_realname_verify_optional_msg);
        String realNameForceMsg = com.netease.mpay.ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_realname_verify_force_msg);
        config.fillDefaults(realNameMsg, realNameForceMsg);

        // The wrapper adds local bookkeeping around the game's callback. onLogout also clears
        // floatPending and resets the TimingMonitor, and onCheckResult drops checkParams before
        // forwarding.
        aasCallback = new AasCallback() {
            @Override
            public void onAASLeftTime(boolean storedData, long leftTimeSec) {
                callback.onAASLeftTime(storedData, leftTimeSec);
            }

            @Override
            public void onLogout() {
                callback.onLogout();
                AntiAddiction.this.floatPending = false;
                TimingMonitor.getInstance().reset();
            }

            @Override
            public void onCheckResult(boolean isVerifiedAdult, boolean isNeedVerify) {
                AntiAddiction.this.checkParams = null;
                callback.onCheckResult(isVerifiedAdult, isNeedVerify);
            }

            @Override
            public void onRefillRealname(boolean isForce, boolean isFromAdRecord) {
                callback.onRefillRealname(isForce, isFromAdRecord);
            }

            @Override
            public void onRefreshRealname() {
                callback.onRefreshRealname();
            }

            @Override
            public void onTimeOut() {
                callback.onTimeOut();
            }

            @Override
            public void onError(int type, String msg) {
                callback.onError(type, msg);
            }
        };
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(aasCallback);

        aasClient.register(this);

        // TimingMonitor is given the same scheduler this class uses.
        TimingMonitor.getInstance().init(timingHandler, 10, aasClient, "6");

        realnameFloat = new com.netease.mpay.aas.origin.wigdet.TipFloatView(gameActivity);
        countdownFloat = new com.netease.mpay.aas.origin.wigdet.CountdownFloatView(gameActivity);
        // A real-name tap on the countdown float opens the prompt with config.token as its text.
        countdownFloat.setOnRealNameClickListener(new com.netease.mpay.aas.origin.wigdet.CountdownFloatView.OnRealNameClickListener() {
            @Override
            public void onRealNameClick() {
                onRealName(false, config.token, true);
            }
        });
        ForegroundMonitor.addListener(this);
    }

    /**
     * Does nothing before init, because aasCallback is still null then. Otherwise it marks the
     * timeout as notified, so that showNoTimeLeftDialog can show the dialog once.
     */
    public void notifyGameTimeout() {
        if (aasCallback != null) {
            timeoutNotified = true;
            aasCallback.onTimeOut();
        }
    }

    @Override
    public void onAASError(GameEvent event, AasManager.ErrorType errorType, String message) {
        Logger2.log("onAASError", event, errorType, message);

        aasStopped = true;
        if (gameQuit || gameActivity == null) {
            return;
        }
        resetState();

        switch (errorType) {
            case STOP_AAS: {
                // Integer.MAX_VALUE, together with storedData false, is the value used here and in
                // roleEnter and onQuerySuccess to report that no limit applies.
                aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            }

            case USER_LOGOUT: {
                if (!TextUtils.isEmpty(message)) {
                    lastMessage = message;
                }
                if (aasCallback != null) {
                    aasCallback.onAASLeftTime(true, 0L);
                }
                showLogoutDialogImpl();

                break;
            }

            case TIME_OUT_FOR_AAS:
            case FORCE_REAL_NAME: {
                if (!TextUtils.isEmpty(message)) {
                    lastMessage = message;
                }
                checkShowNoTimeLeftDialog();
                break;
            }

            case NORMAL: {
                aasClient.clear();
                if (!TextUtils.isEmpty(message)) {
                    lastMessage = message;
                } else {
                    lastMessage = com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_internal_error);
                }
                if (aasCallback != null) {
                    aasCallback.onAASLeftTime(true, 0L);
                }
                showQuitDialogImpl();
                break;
            }
        }
    }

    @Override
    public void onEnterSuccess(GameEvent event, com.netease.mpay.aas.origin.net.TimingResponse response) {
        Logger2.log(String.format("aas enter success, onlineTimeLeft: %d seconds", response.leftTime));
        switch (response.tipType) {
            case 0:
            case 1:
                showFloatCountdown(response.leftTime, false);
                break;
            case 4:
                showFloatCountdown(response.leftTime, true);
                break;
        }

        lastMessage = response.message;
        long leftTime = response.leftTime;
        // With no time left, the session is quit with status 2 and only the left-time float is
        // shown. For example, leftTime 1800 with an interval of 300 instead reports 1800, starts
        // the monitor and schedules the stop at 1800 s and the next request at 300 s.
        if (leftTime <= 0) {
            quitAndReset(2, false);
            showLeftTimingFloat(response);
        } else {
            if (aasCallback != null) {
                aasCallback.onAASLeftTime(true, leftTime);
            }
            TimingMonitor.getInstance().start(response.leftTime);
            scheduleNextTiming(event, response);
        }
    }

    @Override
    public void onTimingSuccess(GameEvent event, com.netease.mpay.aas.origin.net.TimingResponse response) {
        Logger2.log(String.format("aas timing success, onlineTimeLeft: %d seconds", response != null ? response.leftTime : 0));

        if (!TextUtils.isEmpty(response.message)) {
            lastMessage = response.message;
        }
        long leftTime = response.leftTime;
        if (leftTime <= 0) {
            quitAndReset(2, false);
            showLeftTimingFloat(response);
        } else {
            if (aasCallback != null) {
                aasCallback.onAASLeftTime(true, leftTime);
            }
            scheduleNextTiming(event, response);
        }
    }

    @Override
    public void onQuerySuccess(GameEvent event, com.netease.mpay.aas.origin.net.BaseResponse rawResponse) {
        RealnameQueryResponse response = (RealnameQueryResponse) rawResponse;
        int status = response.aasStatus;
        // A realnameStatus of 4 overrides aasStatus and is handled like status 1.
        if (response.realnameStatus == 4) {
            status = 1;
        }

        // Status 0 or 2 clears the stop and re-enters. Status 1 marks the game as quit, resets and
        // reports an unlimited time. Status 3 logs out. Any other value is ignored.
        switch (status) {
            case 0:
            case 2: {
                aasStopped = false;
                aasClient.reenter();
                break;
            }
            case 1: {
                gameQuit = true;
                resetState();
                aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            }
            case 3: {
                aasCallback.onLogout();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Only the game activity counts. From this point until resume, MethodCache holds back dialogs.
     */
    public void onActivityPaused(Activity activity) {
        if (activity == gameActivity) {
            methodCache.onPause();
        }
    }

    public void onActivityResume(Activity activity) {
        if (activity == gameActivity) {
            // MethodCache replays its held dialog before EventQueue dispatches its pending events.
            methodCache.onResume();
            cacheDispatcher.dispatchPending();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        //退后台一分钟后退出计时，回到前台时重新进入
        if (!gameQuit && !aasStopped) {
            Logger2.debug("onBackground，no quit ");

            // Key "1" is cancelled by onForeground if the game returns within 60 seconds. If the
            // task runs first, it quits the session with status 7 and leaves pendingForeground
            // set, so the return to the foreground re-enters.
            timingHandler.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug("onBackground， quit !");
                    pendingForeground = true;
                    quitAndReset(7, false);
                }
            }, 60, "1", true);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        //退后台后再次回到前台时，发检测请求
        if (gameQuit || aasStopped) {
            return;
        }
        Logger2.debug("onForeground");
        // pendingForeground is only true after the background task has already run, so in that
        // case the client re-enters instead of cancelling the timer.
        if (pendingForeground) {
            aasClient.reenter();
            pendingForeground = false;
        } else {
            timingHandler.cancel("1");
        }

    }

    /**
     * Cancels timers, destroys the client and clears both the held dialog and the singleton.
     * Because initialized is also cleared, init can run again on the new instance that getInstance
     * returns.
     */
    public void onGameQuit() {
        resetState();
        aasClient.destroy();
        initialized = false;
        gameQuit = true;
        methodCache.clearPending();
        instance = null;
    }

    /**
     * This overload passes its third argument into the isNetError slot of the four-argument
     * method, and false as pendingFirst.
     */
    public void onRealName(boolean forceRealName, String tip, boolean pendingFirst) {
        onRealName(forceRealName, tip, pendingFirst, false);
    }

    @Override
    public void onResetData(String reason) {
        if (aasCallback != null) {
            aasCallback.onError(1, reason);
        }
    }

    /**
     * Returns null when the session is idle, when the main host is not ready, or when the client
     * has no status. Otherwise it returns the status map as JSON object text.
     */
    public String queryAASLeftTime() {
        if (config.isIdle() || !config.isMainHostReady()) {
            return null;
        }

        HashMap leftTimeData = aasClient.getStatus();
        if (leftTimeData == null) {
            return null;
        }

        return new JSONObject(leftTimeData).toString();
    }

    /**
     * aasStopped is cleared even when the record is rejected. A null, invalid or idle case reports
     * an unlimited time instead of entering, and a valid record may be held by EventQueue rather
     * than sent now.
     */
    public void roleEnter(AdRecord adRecord) {
        aasStopped = false;
        if (adRecord == null || !adRecord.valid || config.isIdle() || !config.isMainHostReady()) {
            Logger2.log("roleEnter ignore: " + config.isIdle() + " " + config.isMainHostReady());
            aasCallback.onAASLeftTime(false, Integer.MAX_VALUE);
        } else {
            if (!cacheDispatcher.interceptWithRecord(EventQueue.EventType.ROLE_ENTER, adRecord)) {
                // valid is true in this branch, so this always clears gameQuit.
                gameQuit = !adRecord.valid;
                aasClient.enter(adRecord);
            }
        }
    }

    /**
     * leftTimeShowing is cleared before the idle check. The quit is sent with deleteData true, but
     * only when the host is ready and the game has not quit.
     */
    public void roleQuit(int nextAction) {
        StringBuildHelper.logStringInt("Enter roleQuit: reason=", nextAction);
        leftTimeShowing = false;
        if (config.isIdle()) {
            Logger2.debug("aas is closed");
            return;
        }
        cacheDispatcher.clear();
        if (config.isMainHostReady() && !gameQuit) {
            quitAndReset(nextAction, true);
            methodCache.clearPending();
            floatPending = false;
        }
    }

    public void setAASMode(int mode, int nextAction, boolean autoLogin, String apiUrl, String logUrl, boolean notifyTimeout) {
        config.configure(mode, nextAction, autoLogin, apiUrl, logUrl, notifyTimeout);
    }

    /**
     * This flag decides whether checkShowNoTimeLeftDialog shows the dialog itself or only notifies
     * the game.
     */
    public void setAutoTimeoutAlert(boolean notifyAutomatically) {
        config.autoLogin = notifyAutomatically;
    }

    public void setLoginChannel(String channel) {
        Logger2.log("setLoginChannel: " + channel);
        config.setChannel(channel);
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener extraDataListener) {
        this.extraDataListener = extraDataListener;
    }

    public void setRealNameDialog(RealNameDialog instance) {
        realNameDialog = instance;
    }

    public void setUnRealNameText(String loginName, String loginHint) {
        config.setLoginInfo(loginName, loginHint);
    }

    /**
     * Returns false only when the activity is gone. A true result means the dialog was posted to
     * the UI thread, not that it has been shown.
     */
    public boolean showAASDialog(final String title, final String message, final NtSdkTagParser.OnSpanClickListener spanClickListener, final String ok, final DialogInterface.OnClickListener okClick, final String cancel, final DialogInterface.OnClickListener cancelClick) {
        if (ActivityUtils.isActivityGone(gameActivity)) {
            return false;
        } else {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AasDialog.showSpanned(gameActivity, title, message, spanClickListener, ok, okClick,cancel, cancelClick);
                }
            });
        }

        return true;
    }

    /**
     * Game-facing entry point after an onTimeOut notification. The flag is cleared on every path
     * that sees it, so a second call only logs.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (gameQuit) {
            timeoutNotified = false;
            return;
        }
        if (timeoutNotified) {
            timeoutNotified = false;
            showNoTimeLeftDialogImpl();
        } else {
            Logger2.log("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Reports 0 seconds left even when the activity is gone. On the UI thread, EventQueue may take
     * the event first. Otherwise, if real-name is not complete, a forced prompt opens. If
     * real-name is verified, MethodCache may hold the dialog, and then a restricted account gets a
     * refill-or-logout dialog while any other gets an alert. When real-name is complete but not
     * verified, nothing is shown.
     */
    public synchronized void showNoTimeLeftDialogImpl() {
        if (gameQuit) {
            return;
        }
        if (aasCallback != null) {
            aasCallback.onAASLeftTime(true, 0L);
        }
        if (ActivityUtils.isActivityGone(gameActivity)) {
            return;
        } else {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cacheDispatcher.intercept(EventQueue.EventType.SHOW_NO_TIME_LEFT)) {
                        return;
                    }
                    if (!aasClient.isRealnameOk()) {
                        // Uses lastMessage as the prompt text, falling back to config.loginName
                        // when it is empty.
                        onRealName(true, TextUtils.isEmpty(lastMessage) ? config.loginName : lastMessage, true);
                    } else if (aasClient.isRealnameVerified()) {
                        if (methodCache.blockDialog(MethodCache.SHOW_NO_TIME_LEFT)) {
                            return;
                        }
                        String msg = TextUtils.isEmpty(lastMessage) ? com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_force_quit_msg) : lastMessage;
                        if (aasClient.isRestricted()) {
                            RealnameDialog.show(gameActivity, msg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    aasCallback.onRefillRealname(false, false);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearStateStatic(AntiAddiction.this);
                                    aasCallback.onLogout();
                                }
                            });
                        } else {
                            // In this branch onLogout is reported as soon as the alert opens, and
                            // again when its button is pressed.
                            aasCallback.onLogout();
                            AasDialog.showAlert(gameActivity, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_friendly_tip), msg, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearStateStatic(AntiAddiction.this);
                                    aasCallback.onLogout();
                                }
                            });
                        }

                    }
                }
            });

        }
    }

    /**
     * Returns silently before init, and reports (false, false) when the activity is gone. gameAid
     * 0 opens the confirm dialog without refill, gameAid 4 opens it with refill, and any other
     * value, such as 2, shows a quit alert whose button reports (false, false).
     */
    public synchronized void showNoTimeLeftDialogInner2(final int gameAid, final String message) {
        if (aasCallback == null) {
            return;
        } else if (ActivityUtils.isActivityGone(gameActivity)) {
            aasCallback.onCheckResult(false, false);
        } else {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean shouldQuit = gameAid != 0;
                    boolean shouldVerify = gameAid == 4;

                    if (shouldQuit && !shouldVerify) {
                        String msg = TextUtils.isEmpty(message) ? com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_check_quit_msg) : message;
                        AasDialog.showAlert(gameActivity, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_friendly_tip), msg, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                aasCallback.onCheckResult(false, false);
                            }
                        });
                    } else {
                        showRealnameDialog(message, shouldVerify);
                    }
                }
            });
        }

    }

    /**
     * Timers, queued events and the held dialog are cleared before the host and quit checks. A
     * bind therefore always resets local state, even when it is not forwarded to the client.
     */
    public synchronized void syncRoleStatusOnBind(String roleId, boolean isFinalVerified, int gameAid, boolean forceVerify, String gameRoleId) {
        Logger2.debug("Enter syncRoleStatusOnBind ");
        if (config.isIdle()) {
            Logger2.debug("aas is closed");
            return;
        }
        resetState();
        cacheDispatcher.clear();
        methodCache.clearPending();
        if (!config.isMainHostReady() || gameQuit) {
            return;
        }

        aasClient.syncGameRoleStatusOnBind(roleId, isFinalVerified, gameAid, forceVerify, gameRoleId);
    }

    public void timing(long timeStamp) {
        aasClient.updateOnlineTime(timeStamp);
    }

    public void updateAasClientLoginSn(String aasLoginSn) {
        aasClient.setRoleId(aasLoginSn);
    }

    /**
     * Ignored when config.enabled is false. The orientation, x, y and gravity values are stored in
     * config.loginStatus, netStatus, retryCount and maxRetry, and then the countdown float is
     * asked to reposition.
     */
    public void updateAasCountdownPosition(int screenOrientation, int x, int y, int gravity) {
        if (!config.enabled) {
            return;
        }
        config.loginStatus = screenOrientation;
        config.netStatus = x;
        config.retryCount = y;
        config.maxRetry = gravity;

        if (countdownFloat != null) {
            countdownFloat.updatePosition();
        }
    }

    public void updateMainHost(String mainHostUrl) {
        config.updateMainHost(mainHostUrl);
    }

    /**
     * A guide result with no adult verification is ignored, and an idle session only drops its
     * queues. If sdkUid is non-empty and real-name is either unfinished or verified adult, the
     * status is synced or queued. Otherwise the session may be reset and the game is logged out.
     * For example, forceVerify true, realNameFinish true and isVerifiedAdult false lead to logout.
     */
    public void updateRealnameStatus(final String sdkUid, final String channelSrc, final String channel, boolean forceVerify, boolean realNameFinish, boolean isVerifiedAdult, boolean isRealNameAdult, int verifyStatus) {
        Logger2.debug(String.format("updateRealnameStatus : %b, %b, %d", isVerifiedAdult, isRealNameAdult, verifyStatus));

        if (!forceVerify && !isVerifiedAdult) {
            Logger2.debug("force realname present, ignore the guide realname result");
            return;
        }
        if (config.isIdle()) {
            Logger2.debug("aas is closed");
            cacheDispatcher.clear();
            methodCache.clearPending();
            return;
        }

        final boolean needReset = aasClient.isStatusChanged(sdkUid, isVerifiedAdult, isRealNameAdult, verifyStatus);
        final boolean needRelogin = aasClient.updateRealnameStatus(sdkUid, isVerifiedAdult, isRealNameAdult, verifyStatus);

        if (!TextUtils.isEmpty(sdkUid) && (!realNameFinish || isVerifiedAdult)) {
            if (isVerifiedAdult) {
                // When EventQueue still holds an AdRecord for this uid, the status is synced with
                // that record's fields. Either outcome then drops the held real-name prompt and
                // updates the queued record.
                final AdRecord record = cacheDispatcher.findRecord(sdkUid);
                if (record != null) {
                    aasClient.syncRealnameStatus(record.channel, record.name, record.gameVersion, record.category, record.extra, new EventSender.SendCallback() {
                        @Override
                        public void onSuccess(GameEvent event, com.netease.mpay.aas.origin.net.BaseResponse response) {
                            Logger2.log("sync realname status done:", event, response);
                            AntiAddiction.this.methodCache.clearRealname();
                            AntiAddiction.this.cacheDispatcher.updateRealname(sdkUid, isVerifiedAdult, isRealNameAdult);
                        }

                        @Override
                        public boolean onError(GameEvent event, int error, String errorStr, int errorModule) {
                            Logger2.log("sync realname status error: " + error + ", " + errorStr, event);
                            AntiAddiction.this.methodCache.clearRealname();
                            AntiAddiction.this.cacheDispatcher.updateRealname(sdkUid, isVerifiedAdult, isRealNameAdult);
                            return false;
                        }
                    });
                } else {
                    methodCache.clearRealname();
                    cacheDispatcher.clear();

                    // Only when the client reports both a needed relogin and a changed status is
                    // the session quit with status 8 and re-queried; the answer arrives in
                    // onQuerySuccess. Otherwise the sync result is ignored.
                    if (needRelogin && needReset) {
                        Logger2.debug("quit the aas process, and query the new status");
                        quitAndReset(8, false);
                        aasClient.query();
                    } else {
                        aasClient.syncRealnameStatus(config.getLogUrl(), sdkUid, config.getChannel(), channelSrc, channel, new EventSender.SendCallback() {
                            @Override
                            public void onSuccess(GameEvent event, com.netease.mpay.aas.origin.net.BaseResponse response) {

                            }

                            @Override
                            public boolean onError(GameEvent event, int error, String errorStr, int errorModule) {
                                return false;
                            }
                        });
                    }
                }
            } else {
                cacheDispatcher.updateRealname(sdkUid, isVerifiedAdult, isRealNameAdult);
            }
        } else {
            if (needRelogin) {
                resetState();
                cacheDispatcher.clear();
                methodCache.clearPending();
            }
            if (aasCallback != null) {
                aasCallback.onLogout();
            }
        }
    }

    /**
     * These static accessors give the package's Runnable and listener classes access to private
     * members. Each setter returns the value it was given.
     */
    public static com.netease.mpay.aas.origin.wigdet.CountdownFloatView getCountdownFloat(AntiAddiction antiAddiction) {
        return antiAddiction.countdownFloat;
    }

    public static AasCallback getAasCallback(AntiAddiction antiAddiction) {
        return antiAddiction.aasCallback;
    }

    public static Activity getActivityStatic(AntiAddiction module) {
        return module.gameActivity;
    }

    public static boolean setLeftTimeShowing(AntiAddiction module, boolean value) {
        module.leftTimeShowing = value;

        return value;
    }

    public static boolean setFloatPending(AntiAddiction module, boolean value) {
        module.floatPending = value;

        return value;
    }

    public static String getLastMessage(AntiAddiction module) {
        return module.lastMessage;
    }

    /**
     * Resets only local timers, floats and flags; the client is not told to quit.
     */
    public static void clearStateStatic(AntiAddiction module) {
        module.resetState();
    }

    public static RealNameDialog getRealNameDialog(AntiAddiction module) {
        return module.realNameDialog;
    }

    public static com.netease.mpay.aas.origin.wigdet.TipFloatView getRealnameFloat(AntiAddiction module) {
        return module.realnameFloat;
    }

    public static void showQuitDialogStatic(AntiAddiction module) {
        module.showQuitDialogImpl();
    }

    public static void showLogoutDialogStatic(AntiAddiction module) {
        module.showLogoutDialogImpl();
    }

    public static AasSession getConfigStatic(AntiAddiction module) {
        return module.config;
    }

    public static MethodCache getMethodCache(AntiAddiction module) {
        return module.methodCache;
    }

    public static AasManager getAasClient(AntiAddiction module) {
        return module.aasClient;
    }

    public static void quitAndResetStatic(AntiAddiction module, int value, boolean present) {
        module.quitAndReset(value, present);
    }

    public static void showRealnameDialogStatic(AntiAddiction module, String message, boolean realnameRefill) {
        module.showRealnameDialog(message, realnameRefill);
    }

    public static Dialog setRealnameDialog(AntiAddiction module, Dialog dialog) {
        module.realnameDialog = dialog;

        return dialog;
    }

    public static boolean setPendingForeground(AntiAddiction module, boolean value) {
        module.pendingForeground = value;

        return value;
    }

    public static TimingScheduler getTimingHandler(AntiAddiction module) {
        return module.timingHandler;
    }

    public static EventQueue getCacheDispatcher(AntiAddiction module) {
        return module.cacheDispatcher;
    }

    public static boolean setFloatShown(AntiAddiction module, boolean value) {
        module.floatShown = value;

        return value;
    }

    /**
     * Does nothing without a game prompt or a live activity. On the UI thread, pendingFirst shows
     * the prompt immediately and bypasses both queues. Otherwise a network-error call may be taken
     * by EventQueue, and MethodCache may hold the prompt while paused. When the prompt reports
     * that it was shown, a force or guide RealNameEvent is pushed.
     */
    public void onRealName(final boolean forceRealName, final String tip, final boolean isNetError, boolean pendingFirst) {
        if (realNameDialog == null || ActivityUtils.isActivityGone(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingFirst) {
                    realNameDialog.showRealName(true, forceRealName, tip);
                    return;
                }
                if (isNetError && cacheDispatcher.interceptRealName(forceRealName, tip)) {
                    return;
                }
                if (methodCache.blockRealname(MethodCache.ON_REALNAME_NEED_DELAY, forceRealName, tip)) {
                    return;
                }
                if (realNameDialog.showRealName(false, forceRealName, tip)) {
                    cacheDispatcher.push(new EventQueue.RealNameEvent(forceRealName ? EventQueue.RealNameType.FORCE_REALNAME : EventQueue.RealNameType.GUIDE_REALNAME, tip));
                }
            }
        });
    }

    public static RealnameSnapshot setCheckParams(AntiAddiction antiAddiction, RealnameSnapshot env) {
        antiAddiction.checkParams = env;

        return env;
    }

    /**
     * The tip float is scheduled at most once until resetState clears floatShown. TimingTask sets
     * that flag only when the float actually appears.
     */
    private void showTimingFloat(final com.netease.mpay.aas.origin.net.TimingResponse response) {
        if (gameQuit) {
            return;
        }
        if (floatShown) {
            return;
        }
        if (gameActivity != null) {
            gameActivity.runOnUiThread(new TimingTask(this, response));
        }
    }

    /**
     * MethodCache may hold this dialog while the activity is paused. lastMessage is read when the
     * UI runnable runs, not when it is posted.
     */
    private void showLogoutDialogImpl() {
        if (methodCache.blockDialog(MethodCache.SHOW_LOGOUT_DIALOG)) {
            return;
        }
        if (gameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AasDialog.showAlert(gameActivity, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_friendly_tip), lastMessage, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            aasCallback.onLogout();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as the logout dialog, except that the button text is the quit string and a
     * finishing or destroyed activity is also skipped.
     */
    private void showQuitDialogImpl() {
        if (methodCache.blockDialog(MethodCache.SHOW_QUIT_DIALOG)) {
            return;
        }
        if (ActivityUtils.isActivityGone(gameActivity)) {
            return;
        } else {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AasDialog.showAlert(gameActivity, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_friendly_tip), lastMessage, com.netease.mpay.ResourceUtils.getString(gameActivity, R.string.netease_mpay__anti_addiction_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            aasCallback.onLogout();
                        }
                    });
                }
            });
        }
    }

    /**
     * Both timers use the same response. Key "4" fires after leftTime seconds: it resets the
     * monitor to that duration, quits with status 2 and takes the no-time-left path. Key "2" fires
     * after getNextInterval seconds and requests the next timing, whose success calls back into
     * onTimingSuccess.
     */
    private void scheduleNextTiming(GameEvent event, com.netease.mpay.aas.origin.net.TimingResponse response) {
        Logger2.log("scheduleNextTiming: " + response.getNextInterval(), event);
        showTimingFloat(response);
        showLeftTimingFloat(response);

        timingHandler.schedule(new Runnable() {
            @Override
            public void run() {
                TimingMonitor.getInstance().stop();
                TimingMonitor.getInstance().setDuration(response.leftTime);
                TimingMonitor.getInstance().setElapsed(0L);

                quitAndReset(2, false);
                checkShowNoTimeLeftDialog();
            }
        }, response.leftTime, "4", true);

        timingHandler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.log("scheduleNextTiming reach", event);
                TimingMonitor.getInstance().stop();
                TimingMonitor.getInstance().setDuration(response.getNextInterval());
                aasClient.timing();
            }
        }, response.getNextInterval(), "2", true);
    }

    /**
     * Requires no dialog showing, config.verified, no pending float and a non-empty sessionKey.
     * Both flags are set before posting, so a second call made before the UI thread runs returns
     * early. A result of resume asks the game to refresh real-name.
     */
    private void showFloatCountdown(long countdown, boolean needTip) {
        if (leftTimeShowing || !config.verified || floatPending || TextUtils.isEmpty(config.sessionKey)) {
            return;
        }

        if (!ActivityUtils.isActivityGone(gameActivity)) {
            leftTimeShowing = true;
            floatPending = true;
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CountdownDialog.show(gameActivity, config.sessionKey, countdown, new CountdownDialog.ResultCallback2() {
                        @Override
                        public void onResult(boolean resume) {
                            if (resume) {
                                aasCallback.onRefreshRealname();
                            }
                            AntiAddiction.this.leftTimeShowing = false;
                        }
                    }, needTip, config.sessionToken, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aasCallback.onRefillRealname(false, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shown only when config.enabled is true, no channel is set and real-name is not complete.
     * LeftTimeTask then refreshes the float from elapsed time.
     */
    private void showLeftTimingFloat(com.netease.mpay.aas.origin.net.TimingResponse response) {
        if (!config.enabled) {
            return;
        }
        if (config.hasChannel() || aasClient.isRealnameOk()) {
            return;
        }

        if (!ActivityUtils.isActivityGone(gameActivity)) {
            Logger2.debug("showLeftTimingFloat: " + aasClient.isRealnameOk() + ", " + aasClient.isRealnameVerified() + ", " + aasClient.isRestricted());

            gameActivity.runOnUiThread(new LeftTimeTask(this, response));
        }
    }

    /**
     * Cancels every keyed timer, including the background quit and the float refresh, and hides
     * the countdown float on the UI thread. The client is not contacted; quitAndReset does that
     * before calling this method.
     */
    private void resetState() {
        TimingMonitor.getInstance().stop();
        if (timingHandler != null) {
            timingHandler.cancelAll();
        }
        if (countdownFloat != null && gameActivity != null && config.enabled) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AntiAddiction.getCountdownFloat(AntiAddiction.this).hide();
                }
            });
        }
        floatShown = false;
        floatPending = false;
        timeoutNotified = false;
    }

    /**
     * status is passed to the client as given. The values used here are 2 for running out of time,
     * 7 for background, 8 for a real-name relogin, and the game's nextAction from roleQuit.
     */
    private void quitAndReset(int status, boolean deleteData) {
        aasClient.quit(status, deleteData);
        resetState();
    }

    private void showRealnameDialog(String message, final boolean realnameRefill) {
        if (ActivityUtils.isActivityGone(gameActivity)) {
            return;
        } else {
            gameActivity.runOnUiThread(new RealnameDialogTask(this, message, realnameRefill));
        }
    }

    /**
     * Shows the realname prompt; returns true when it is shown.
     */
    public interface RealNameDialog {
        /**
         * immediate is true only on the pendingFirst path of onRealName. With false, a true result
         * makes onRealName push a RealNameEvent.
         */
        boolean showRealName(boolean immediate, boolean forceRealName, String tip);
    }

    public static abstract class ActivityUtils {
        /**
         * An activity that is finishing or destroyed counts as gone, as does a null one.
         */
        public static boolean isActivityGone(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return true;
            }
            return activity.isDestroyed();
        }
    }

    /**
     * A single-slot holder for one deferred dialog or real-name prompt, locked on
     * MethodCache.class. Both block methods return true while the activity is paused, even when
     * the slot stays unchanged, so the caller drops its request. Only the stored request is
     * replayed on resume.
     */
    public static class MethodCache {
        public static final int ON_REALNAME_NEED_DELAY = 1002;
        public static final int SHOW_LOGOUT_DIALOG = 1003;
        public static final int SHOW_NO_TIME_LEFT = 1000;
        public static final int SHOW_QUIT_DIALOG = 1001;
        /**
         * true at start and after onResume, false after onPause. Blocking therefore happens only
         * between a pause and the following resume.
         */
        private boolean paused = true;
        /**
         * -1 means the slot is empty.
         */
        private int pendingCode = -1;
        private String pendingText;
        private boolean pendingFlag;

        private MethodCache() {
        }

        public boolean blockDialog(int type) {
            StringBuildHelper.logStringInt("enter blockDialog in MethodCache ", type);
            synchronized (MethodCache.class) {
                if (paused) {
                    return false;
                }
                // A dialog is stored only over an empty slot or a held prompt. The first dialog
                // held wins, and any dialog replaces a prompt.
                if (pendingCode == -1 || pendingCode == ON_REALNAME_NEED_DELAY) {
                    Logger2.debug("enter blockDialog and cache the dialog");
                    pendingCode = type;
                }
            }
            Logger2.debug("enter blockDialog, do block");
            return true;
        }

        public boolean blockRealname(int type, boolean flag, String msg) {
            Logger2.debug("enter blockRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (paused) {
                    return false;
                }
                // A prompt is stored only over an empty slot or a held guide prompt, so a forced
                // prompt (flag true) replaces a guide prompt but never the reverse.
                if (pendingCode == -1 || (ON_REALNAME_NEED_DELAY == pendingCode && !pendingFlag)) {
                    Logger2.debug("enter blockRealname and cache the realname");
                    pendingCode = type;
                    pendingFlag = flag;
                    pendingText = msg;
                }
            }
            Logger2.debug("enter blockRealname, do block");
            return true;
        }

        public void clearPending() {
            Logger2.debug("enter clear in MethodCache");
            synchronized (MethodCache.class) {
                pendingCode = -1;
                pendingFlag = false;
                pendingText = null;
            }
        }

        public void clearRealname() {
            Logger2.debug("enter clearRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (pendingCode == ON_REALNAME_NEED_DELAY) {
                    pendingCode = -1;
                    pendingFlag = false;
                    pendingText = null;
                }
            }
        }

        /**
         * Runs from onResume after paused becomes true, so the replayed call passes the block
         * checks and shows. A held prompt is replayed through the three-argument onRealName, which
         * makes it a network-error call with pendingFirst false.
         */
        private final void execPendingDialog() {
            Logger2.debug("enter exec in MethodCache");
            if (pendingCode != -1 && paused) {
                switch (pendingCode) {
                    case SHOW_LOGOUT_DIALOG: {
                        showLogoutDialogStatic(AntiAddiction.getInstance());
                        break;
                    }
                    case SHOW_NO_TIME_LEFT: {
                        AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                        break;
                    }
                    case SHOW_QUIT_DIALOG: {
                        showQuitDialogStatic(AntiAddiction.getInstance());
                        break;
                    }
                    case ON_REALNAME_NEED_DELAY: {
                        AntiAddiction.getInstance().onRealName(pendingFlag, pendingText, true);
                        break;
                    }
                    default:
                        break;
                }
                pendingCode = -1;
            }
        }

        public final void onPause() {
            Logger2.debug("enter onPause in MethodCache");
            synchronized (MethodCache.class) {
                paused = false;
            }
        }

        public final void onResume() {
            Logger2.debug("enter onResume in MethodCache");
            // The instance lock is taken before the class lock, the same order used when
            // syncRoleStatusOnBind calls clearPending while holding the instance lock.
            synchronized (AntiAddiction.getInstance()) {
                synchronized (MethodCache.class) {
                    paused = true;
                    execPendingDialog();
                }
            }
        }
    }

    public static class RealnameSnapshot {
        String sdkUid;
        String extra;
        String platform;

        public RealnameSnapshot(String user, String extraInfo, String machine) {
            sdkUid = user;
            extra = extraInfo;
            platform = machine;
        }

        /**
         * extra is not compared. TextUtils.equals treats two nulls as equal.
         */
        public boolean matches(String otherSdkUid, String otherPlatform) {
            return TextUtils.equals(sdkUid, otherSdkUid) && TextUtils.equals(platform, otherPlatform);
        }
    }
}
