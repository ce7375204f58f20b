/*
 * Decides whether a guest login may start and runs the storage-permission and backup-recovery
 * steps before it. The constructor reads guest channel settings from the server data for account
 * type 2 and builds a CachedAccountLoginTask. requestSdcardPermission then reports that the
 * channel is unavailable, asks for storage permission, or goes straight to checkSdcardPermission.
 * That method runs the task at once unless permission is required under scoped storage. In that
 * case, on first use, it asks for write access to an existing guest backup before running the
 * task. skipPermissionCheck must be called before requestSdcardPermission to have any effect.
 */
package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.SettingsWithLists;
import com.netease.mpay.storage.store.GameStorage;
import com.netease.mpay.storage.store.GuestBackupStore;
import com.netease.mpay.storage.store.base.CipherStore;
import com.netease.mpay.storage.store.base.MediaExtStore;
import com.netease.mpay.storage.store.base.media.MediaResolver;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.CachedAccountLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.PermissionUtils;

import java.util.ArrayList;

/**
 * 游客登录前的 SD 卡权限申请。
 */
public class SdcardPermissionGate {

    private final Activity activity;
    private final String appId;
    private final String channel;
    private final MpayConfig config;
    private final AccountLoginTask2.LoginCallback callback;
    private final boolean loginEnabled;
    private final boolean sdcardGuest;
    private final AccountLoginTask2 task;
    private boolean needsPermission;

    public SdcardPermissionGate(Activity activity,
                                String appId,
                                String channel,
                                MpayConfig config,
                                AccountLoginTask2.LoginCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.config = config;
        this.callback = callback;

        ServerApi serverApi = ServerApi.load(activity, appId);
        // The same server entry also supplies whether permission is needed and whether the guest
        // is sdcard-based.
        loginEnabled = serverApi.getAccountInfo(2).enabled;

        AccountInfo2 accountInfo = serverApi.getAccountInfo(2);
        needsPermission = accountInfo.needsSdcardPermission;
        sdcardGuest = accountInfo.sdcardGuest;

        task = new CachedAccountLoginTask(activity, appId, channel, callback);
    }

    /**
     * 跳过 SDK 的 SD 卡权限检查。
     */
    public SdcardPermissionGate skipPermissionCheck() {
        needsPermission = false;
        return this;
    }

    /**
     * 请求访问 SD 卡权限。
     */
    public void requestSdcardPermission() {
        if (!loginEnabled) {
            if (null != callback) {
                callback.onError(TaskCallback.TaskError.ERR_DEFAULT, ResourceUtils.getString(activity, R.string.netease_mpay__login_err_login_channel_not_available));
            }
        } else if (needsPermission) {
            PermissionUtils.requestPermissions(activity, appId, channel, config, new ArrayList<PermissionUtils.PermissionItem>() {{
                // The last argument is 3 for an sdcard-based guest and 2 otherwise.
                add(new PermissionUtils.PermissionItem(PermissionUtils.StoragePermission.get(activity), R.string.netease_mpay__login_guest_login_confirm, R.string.netease_mpay__permission_reject_warning_write_sdcard, sdcardGuest ? 3 : 2));
            }}, true, new PermissionUtils.ResultCallback() {
                @Override
                public void onSuccess() {
                    // The flow continues whether permission is granted or refused, so a refusal
                    // does not stop the login here.
                    checkSdcardPermission();
                }

                @Override
                public void onFailure(String error) {
                    checkSdcardPermission();
                }
            }, "scene_guest_sd");
        } else {
            checkSdcardPermission();
        }
    }

    private void checkSdcardPermission() {
        // The recovery step applies only when permission is required and storage is scoped;
        // otherwise the login runs directly.
        if (!needsPermission || !CipherStore.isScopedStorage()) {
            task.execute();
        } else {
            // prepare is called before the stored settings are read, and both branches below run
            // after it.
            task.prepare();

            AccountStorage accountStorage = new AccountStorage(activity, appId);
            GameStorage gameStorage = accountStorage.getGameStorage();
            SettingsWithLists settings = gameStorage.getCustomData();
            // settings.loginEnabled records that recovery was already offered; once it is set,
            // later logins run the task directly.
            if (settings.loginEnabled) {
                task.execute();
            } else {
                // The flag is set and saved before prompting, so a later call skips the prompt
                // even if the user refused.
                settings.loginEnabled = true;
                MediaExtStore mediaStore = new GuestBackupStore(activity, appId, 0L);
                MediaResolver.MediaRecord backup = mediaStore.findMedia((String)null);
                // When a backup exists, its name is stored with the settings and its URI is handed
                // to the recovery prompt; otherwise the prompt gets a null URI.
                if (backup != null) {
                    settings.notice = backup.name;
                }

                gameStorage.saveCustomData(settings);

                PermissionUtils.requestGuestRecover(activity, appId, channel, config, null != backup ? backup.uri : null, new GuestRecoverHandler.ResultCallback2() {
                    @Override
                    public void onResult(boolean result) {
                        // The login runs whatever the recovery result is.
                        task.execute();
                    }
                });
            }
        }
    }
}
