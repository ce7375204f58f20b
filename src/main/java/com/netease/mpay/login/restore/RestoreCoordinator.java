package com.netease.mpay.login.restore;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GuestRecoverHandler;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.GuestRecoverIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.store.GuestBackupStore;
import com.netease.mpay.storage.store.base.media.MediaResolver;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.GuestPhotoLoginTask;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Recovers the guest account kept in the shared-media backup (a reinstall leaves it behind): the
 * backup is found, the player allows access to it, the guest's saved record is read from it and
 * the guest logs in again. Failures: -4 access refused, -5 the login failed (with its message),
 * -6 no guest in the backup.
 */
public class RestoreCoordinator {
    private final Activity activity;
    private final String appId;
    private final String gameId;
    private final MpayConfig config;
    private final RestoreCallback callback;

    public RestoreCoordinator(Activity activity, String appId, String gameId, MpayConfig config, RestoreCallback callback) {
        this.activity = activity;
        this.appId = appId;
        this.gameId = gameId;
        this.config = config;
        this.callback = callback;
    }

    public void start() {
        final GuestBackupStore backupStore = new GuestBackupStore(activity, appId, 0L);
        MediaResolver.MediaRecord backup = backupStore.findMedia(null);
        if (backup == null || backup.uri == null) {
            notFound();
            return;
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.GuestRecoverActivity,
                new GuestRecoverIntentData(new IntentData.CommonData(appId, gameId, config), backup.uri, new GuestRecoverHandler.ResultCallback2() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            recover((DeviceRestoreData) backupStore.loadStore(false));
                        } else {
                            callback.onFailure(-4, null);
                        }
                    }
                }), null, null);
    }

    private void recover(DeviceRestoreData data) {
        AccountRecord guest = null;
        if (data != null && !TextUtils.isEmpty(data.guestId)) {
            for (Object user : RecoveryDataParser.parseUsers(data.usersData)) {
                if (user != null && data.guestId.equals(((AccountRecord) user).uid)) {
                    guest = (AccountRecord) user;
                }
            }
        }
        if (guest == null) {
            notFound();
            return;
        }
        new AccountStorage(activity, appId).getGuestStore().saveGuestPhoto(data.guestId, null, false);
        new GuestPhotoLoginTask(activity, appId, gameId, guest, true, new AccountLoginTask2.LoginCallback() {
            @Override
            public void onSuccess(String uid, LoginResponse response) {
                callback.onRestored(uid, response);
            }

            @Override
            public void onError(TaskCallback.TaskError error, String message) {
                callback.onFailure(-5, message);
            }
        }, null).execute();
    }

    private void notFound() {
        callback.onFailure(-6, ResourceUtils.getString(activity, R.string.netease_mpay__guest_recovery_external_guest_not_found));
    }
}
