/*
 * Logs in again with a stored account's uid and token, usually a guest account, and then decides
 * whether a bind prompt and a save-guest-photo guide should follow. buildLoginRequest checks and
 * sends the stored credentials. onLoginResponse fills gaps in the response from the stored record
 * and saves it; for loginType 2 it runs maybeShowSaveGuide, which applies the prompt intervals
 * kept in GuestState and marks guideHolder pending. execute wraps the caller's listener in
 * BindPromptCallback, which reads guideHolder after the login succeeds and shows the dialogs.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityTracker;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.AccountLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.AccountHelper;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.GuestState;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.storage.store.base.CipherStore;
import com.netease.mpay.storage.store.base.GuestPhotoData;
import com.netease.mpay.widget.TaskRunner;
import com.netease.mpay.view.widget.UserSnapshot;
import com.netease.mpay.widget.LoginLogTracer;

import java.util.Date;

public class GuestPhotoLoginTask extends AccountLoginTask2 {

    private AccountRecord account;
    private OnGuideDismissListener guideListener;
    private GuideState guideHolder;

    public GuestPhotoLoginTask(Activity activity, String appId, String channel, AccountRecord account, boolean persist,
                               AccountLoginTask2.LoginCallback loginCallback, OnGuideDismissListener guideListener) {
        super(activity, appId, channel, new AccountLoginTask2.LoginOptions(), persist, null);
        this.account = account;
        this.callback = loginCallback;
        this.guideListener = guideListener;
        // Each task gets its own guide state, starting not pending, so a prompt marked during one
        // login does not carry over to another task.
        this.guideHolder = new GuideState();
    }

    /**
     * This getter and the similar ones below all return the same activity. The dialog listeners in
     * this package reach the task's private fields only through these getters.
     */
    public static Activity getSaveActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static GuideState getGuideHolder(GuestPhotoLoginTask task) {
        return task.guideHolder;
    }

    public static Activity getPromptActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static Activity getBindActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static OnGuideDismissListener getGuideListener(GuestPhotoLoginTask task) {
        return task.guideListener;
    }

    public static Activity getTryNextActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static Activity getConfirmActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static Activity getAllowActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static Activity getRefuseActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    public static Activity getWidgetActivity(GuestPhotoLoginTask task) {
        return task.activity;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext context) throws ApiException.FixedCodeException {
        // A missing record, or an empty uid or token, fails before any request is sent, with the
        // login-expired message.
        if (account == null || TextUtils.isEmpty(account.uid) || TextUtils.isEmpty(account.token)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity,
                    R.string.netease_mpay__err_login_expired_and_login_again));
        }
        context.setAccount(account);
        AccountLoginRequest loginRequest = new AccountLoginRequest(
                appId,
                account.uid,
                context.device.id,
                account.token,
                channel,
                account.extra,
                7 == account.loginType || AccountHelper.isGuestAccount(account));
        // Only loginType 1 also calls setExtra, with the value from buildExtra(true).
        if (1 == account.loginType) {
            loginRequest.setExtra(account.buildExtra(true));
        }
        return loginRequest;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The verify-start trace is recorded after the base class finishes; BindPromptCallback
        // records the matching done trace.
        LoginLogTracer.traceLoginTokenVerifyStart();
    }

    @Override
    public void onLoginResponse(LoginContext context, LoginResponse response) {
        // Stored values fill only gaps: the nickname when the response has none, and the photo URL
        // when the response's is empty. loginType is copied back only for 30 and 31, so those
        // values stay in the saved result.
        if (response.nickname == null && null != account.nickname) {
            response.nickname = account.nickname;
        }
        if (TextUtils.isEmpty(response.photoUrl)) {
            response.photoUrl = account.guestPhotoUrl;
        }
        if (30 == account.loginType || 31 == account.loginType) {
            response.loginType = account.loginType;
        }
        saveLoginResult(context, response, account, true);
        // The guide check runs after saving, and only for loginType 2 when a dismiss listener is
        // present.
        if (null != guideListener && 2 == account.loginType) {
            maybeShowSaveGuide(context, response);
        }
    }

    private void maybeShowSaveGuide(final LoginContext context, final LoginResponse response) {
        AccountInfo2 accountInfo = ServerApi.load(activity, appId).getAccountInfo(2);
        long nowInSeconds = new Date().getTime() / 1000;
        GuestState guestState = context.session.getStore().getGuestState();
        int loginMode = account.loginMode;
        // loginMode 0 never prompts, and mode 2 goes straight to the bind check; any other mode
        // must pass the interval checks below.
        if (loginMode == 0) {
            return;
        }
        // mode 2 skips the prompt interval checks
        if (loginMode != 2) {
            // Inside the interval the method returns, unless photoSaved and alwaysPrompt are both
            // true. Example: with repeatIntervalSeconds 86400 and promptTime 1000, a call at now
            // 50000 has a gap of 49000, which is inside, so it returns; at now 90000 the gap of
            // 89000 passes.
            if (guestState.prompted) {
                if ((!guestState.photoSaved || !accountInfo.alwaysPrompt)
                        && nowInSeconds - guestState.promptTime <= accountInfo.repeatIntervalSeconds) {
                    return;
                }
            } else {
                // The first call with no start time records now and saves it. With a non-negative
                // first interval the gap is then 0, so the check below returns unless the skip
                // case applies, and the first interval counts from this call.
                if (guestState.promptTime <= 0) {
                    guestState.promptTime = nowInSeconds;
                    context.session.getStore().saveGuestState(guestState);
                }
                if ((!guestState.photoSaved || !accountInfo.alwaysPrompt)
                        && nowInSeconds - guestState.promptTime <= accountInfo.firstPromptIntervalSeconds) {
                    return;
                }
            }
        }

        // Prompt state changes only when the guest account can be bound. A shown prompt resets
        // photoSaved and restarts the repeat interval from now.
        if (ActivityTracker.getInstance().checkBindAvailable(activity, appId, channel, (ActivityTracker.ErrorMessageCallback) null)) {
            guestState.prompted = true;
            guestState.promptTime = nowInSeconds;
            guestState.photoSaved = false;
            context.session.getStore().saveGuestState(guestState);
            guideHolder.setPendingGuide(accountInfo.getPromptTitle(activity), shouldShowSaveGuestPictureGuide(context.session.getStore(), accountInfo), new OnGuideSavedListener() {
                @Override
                public void onSaved() {
                    // Runs only when the user allows saving. It renders the nickname as a
                    // snapshot, stores it under the guest uuid and sets guideShown, so
                    // shouldShowSaveGuestPictureGuide returns false afterwards. Nothing happens
                    // when no uuid is stored.
                    AccountStore store = context.session.getStore();
                    String uuid = store.getGuestUuid();
                    if (!TextUtils.isEmpty(uuid)) {
                        UserSnapshot snapshot = UserSnapshot.getInstance(activity);
                        GuestPhotoData data = new GuestPhotoData(snapshot.renderText(response.nickname), response.nickname);
                        store.saveGuestPhoto(uuid, data, true);
                        GuestState guestState = store.getGuestState();
                        guestState.guideShown = true;
                        store.saveGuestState(guestState);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when guest photos are enabled, a guest uuid exists, no photo is saved for
     * it, storage is scoped and the guide has not been shown yet. The parameter named context is
     * the account store.
     */
    private boolean shouldShowSaveGuestPictureGuide(AccountStore context, AccountInfo2 accountInfo) {
        Logger2.log("Enter shouldShowSaveGuestPictureGuide");
        boolean guestPhotoEnabled = accountInfo.guestPhotoEnabled;
        String uuid = context.getGuestUuid();
        com.netease.ntunisdk.ngplugin.common.StringBuildHelper.logPair("shouldShowSaveGuestPictureGuide guest.getUUID() = ", uuid);

        boolean hasUUIDSaved2Media = false;
        if (TextUtils.isEmpty(uuid)) {
            hasUUIDSaved2Media = false;
        } else if (context.hasSavedGuestPhoto(uuid)) {
            hasUUIDSaved2Media = true;
        }

        Logger2.log("shouldShowSaveGuestPictureGuide hasUUIDSaved2Media = " + hasUUIDSaved2Media);

        boolean guideShown = context.getGuestState().guideShown;
        return guestPhotoEnabled && !TextUtils.isEmpty(uuid) && !hasUUIDSaved2Media && CipherStore.isScopedStorage() && !guideShown;
    }

    /**
     * Pending prompt shared between this task and its dialog listeners. pending makes
     * BindPromptCallback show the bind dialog, and uuid holds the text passed as that dialog's
     * first argument. showGuide together with listener decides whether BindSkipListener offers the
     * save-photo dialog.
     */
    public static class GuideState {
        boolean pending = false;
        String uuid = null;
        boolean showGuide = false;
        OnGuideSavedListener listener;

        public void setPendingGuide(String uuid, boolean showGuide, OnGuideSavedListener listener) {
            this.pending = true;
            this.uuid = uuid;
            this.showGuide = showGuide;
            this.listener = listener;
        }
    }

    public interface OnGuideSavedListener {
        void onSaved();
    }

    public interface OnGuideDismissListener {
        void onDismiss();
    }

    @Override
    public void execute(TaskRunner taskRunner, LoginCallback listener) {
        // This wrapper is what turns a pending guide into dialogs; passing the listener through
        // directly would skip the bind prompt.
        super.execute(taskRunner, new BindPromptCallback(this, listener));
    }
}
