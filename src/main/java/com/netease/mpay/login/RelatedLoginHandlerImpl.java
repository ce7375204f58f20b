/*
 * Implements the handler the link SDK calls for related login; RelatedLoginManager.init registers
 * it. Each request reads the activity, app id, channel code, config and storage from the shared
 * manager through its static accessors. Network requests run as tasks whose results come back
 * through CheckGuideCallback and UpdateRlStatusCallback, which forward them to the SDK's
 * RelatedLoginCallback. Closing from the user center on a linked account first shows a warning
 * dialog, and its two button listeners decide whether the status update runs.
 */
package com.netease.mpay.login;

import android.app.Activity;

import com.netease.mobile.link.relatelogin.RelatedLoginCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;
import com.netease.mobile.link.relatelogin.UserConfig;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountRecordUtils;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.MobileLinkTask;
import com.netease.mpay.task.MobileLinkTask2;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.ResourceUtils;

import static com.netease.mpay.login.RelatedLoginManager.getActivity;
import static com.netease.mpay.login.RelatedLoginManager.getAppId;
import static com.netease.mpay.login.RelatedLoginManager.getChannelCode;
import static com.netease.mpay.login.RelatedLoginManager.getConfig;
import static com.netease.mpay.login.RelatedLoginManager.getStorage;

class RelatedLoginHandlerImpl implements RelatedLoginHandler {
    final RelatedLoginManager manager;

    public RelatedLoginHandlerImpl(RelatedLoginManager manager) {
        this.manager = manager;
    }

    /**
     * Static entry point so RelatedLoginConfirmListener can start the private update after the
     * dialog is confirmed.
     */
    public static void invokeUpdateRelatedLoginStatus(RelatedLoginHandlerImpl handler, boolean isOpen, String originPage, RelatedLoginCallback callback) {
        handler.startUpdateRelatedLoginStatus(isOpen, originPage, callback);
    }

    @Override
    public void checkGuideInLogin(RelatedLoginCallback callback) {
        Logger2.log("MobileLinkProxy: Enter checkGuideInLogin");
        new MobileLinkTask2(getActivity(manager), getAppId(manager), getChannelCode(manager), new CheckGuideCallback(this, callback)).prepare().execute();
    }

    @Override
    public UserConfig getUserConfig() {
        Logger2.log("MobileLinkProxy: Enter getUserConfig");
        AccountRecord record = getStorage(manager).accounts().getAccount(getChannelCode(manager));
        if (record == null) {
            // Without a stored account for the channel, every flag is reported false.
            return new UserConfig(false, false, false, false);
        }

        UserConfig2 lsi = getStorage(manager).getGameStorage().getConfig();
        // The mobile-enabled flag comes from the server login config entry for the account's own
        // login type. The other flags come from the stored user config and the account record.
        boolean mobileEnabled = ServerApi.load(getActivity(manager), getAppId(manager)).getAccountInfo(record.loginType).mobileEnabled;
        UserConfig config = new UserConfig(mobileEnabled, lsi.autoLoginEnabled, lsi.guideEnabled, record.realnameRequired);
        Logger2.log("MobileLinkProxy: getUserConfig: " + config);
        return config;
    }

    @Override
    public void openMobileDisabledPage(String userName, RelatedLoginCallback callback) {
        Logger2.log("MobileLinkProxy: Enter openMobileDisabledPage");
        ActivityLauncher.launch(getActivity(manager), ActivityLauncher.ActivityName.MobileDisabledActivity,
                new PageIntentData(new IntentData.CommonData(getAppId(manager), getChannelCode(manager), getConfig(manager)),
                        AppleLoginTask.AppleLoginType.MOBILE_DISABLED_VERIFY)
                        .setUserName(userName).setLinkCallback(new RelatedLoginDialogCallback(this, callback)),
                null, null
        );
    }

    @Override
    public void syncUserRelatedLoginInfo() {
        Logger2.log("MobileLinkProxy: Enter syncUserRelatedLoginInfo");
        // Delegates to the manager, which does nothing when related login is disabled.
        manager.syncRelatedLoginStatus();
    }

    @Override
    public void updateRelatedLoginStatus(boolean isOpen, String originPage, Activity activity, RelatedLoginCallback callback) {
        Logger2.log("MobileLinkProxy: Enter updateRelatedLoginStatus: " + isOpen);

        // Only a close requested from "user_center" is checked here; opening, or closing from any
        // other page, goes straight to the update task.
        if (!isOpen && "user_center".equals(originPage)) {
            AccountRecord record = getStorage(manager).accounts().getAccount(getChannelCode(manager));
            if (record == null) {
                // A missing account fails with -1 and "", and no request is sent.
                callback.onFailure(-1, "");
                return;
            }

            // For a linked account the warning names its mobile nickname and the method returns.
            // The update then runs only from the confirm button, while cancel fails with -1. An
            // unlinked account falls through to the update.
            if (AccountRecordUtils.isLinked(record)) {
                new AlertDialogBuilder(activity).show(
                        ResourceUtils.getString(activity, R.string.netease_mpay__related_login_close_warning_tips, record.mobileNickname),
                        ResourceUtils.getString(getActivity(manager), R.string.netease_mpay__ok),
                        new RelatedLoginConfirmListener(this, isOpen, originPage, callback),
                        ResourceUtils.getString(getActivity(manager), R.string.netease_mpay__cancel),
                        new RelatedLoginCancelListener(this, callback),
                        false);
                return;
            }
        }

        startUpdateRelatedLoginStatus(isOpen, originPage, callback);
    }

    private void startUpdateRelatedLoginStatus(boolean isOpen, String originPage, RelatedLoginCallback callback) {
        new MobileLinkTask(getActivity(manager), getAppId(manager), getChannelCode(manager), isOpen, originPage, new UpdateRlStatusCallback(this, callback)).prepare().execute();
    }
}
