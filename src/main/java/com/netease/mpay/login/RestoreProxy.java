/*
 * Lazily created singleton that connects the login flow to a server-side backup of the guest id
 * and the saved account records. init must run first: it builds the AccountStorage and loads the
 * saved device restore data into the shared EmptyRecoveryData, and most other methods read that
 * storage. uploadLoginData sends the filtered account list only when hasChanged reports a
 * difference, and it saves the new state after a successful upload. recoverLoginData fetches the
 * backup, writes back the guest id and the usable accounts, and then runs the caller's Runnable.
 * guestRecovery hands off to a RestoreCoordinator, and asks the user first when a local guest
 * already exists.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.restore.EmptyRecoveryData;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.login.restore.RecoveryDataParser;
import com.netease.mpay.login.restore.RestoreCoordinator;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.restore.RecoveryResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.storage.module.DeviceRestoreData;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.task.restore.RecoveryTask;
import com.netease.mpay.task.restore.UploadTask;
import com.netease.mpay.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 游戏和登录流程与数据备份还原组件交互的代理类。
 */
public class RestoreProxy {

    /**
     * One EmptyRecoveryData is shared by init and uploadLoginData. After a successful upload its
     * guestId and usersData are copied into DeviceRestoreData, and init loads them back, so the
     * upload state survives restarts.
     */
    private final EmptyRecoveryData restoreManager = new EmptyRecoveryData();
    /**
     * Stays null until init runs. uploadLoginData returns early when it is null, but the other
     * instance methods dereference it directly.
     */
    private AccountStorage storage;

    private Activity activity;
    private String appId;
    private String gameId;
    private MpayConfig config;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RestoreProxy instance;

    private RestoreProxy() {

    }

    /**
     * The first check skips the lock once the instance exists. The second check, made inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static RestoreProxy getInstance() {
        if (instance == null) {
            synchronized (RestoreProxy.class) {
                if (instance == null) {
                    instance = new RestoreProxy();
                }
            }
        }
        return instance;
    }

    public DeviceDataModule getLoginStorage() {
        return storage.getDeviceStore().load();
    }

    /**
     * 判断数据文件是否为空。
     * @return 是否为空
     */
    public boolean isFirstOpen() {
        // A null savedData in the device store means nothing has been saved yet, and this is
        // reported as the first launch.
        boolean isFirst = getLoginStorage().savedData == null;
        Logger2.debug("RestoreProxy: isFirstOpen: " + isFirst);
        return isFirst;
    }

    /**
     * 上传登录信息。
     * 异步执行。
     */
    public void uploadLoginData() {
        Logger2.debug("RestoreProxy: Enter uploadLoginData");
        if (storage == null) {
            return;
        }
        // The restore switch is read from the stored game config on every call, so a config change
        // applies to the next upload without calling init again.
        final UserConfig2 config = storage.getGameStorage().getConfig();
        if (!config.restoreEnabled) {
            Logger2.debug("RestoreProxy: uploadLoginData, not enabled, ignore");
            return;
        }
        // Options are rebuilt from the current config before filterUsers and hasChanged run, so
        // both calls see the latest settings.
        restoreManager.setOptions(new EmptyRecoveryData.Options(config));
        final String currentId = storage.getGuestStore().getGuestUuid();
        final AccountConfig acfg = storage.accounts().read();
        final List records = restoreManager.filterUsers(acfg.entries);
        // The network call is skipped when hasChanged reports no difference for this guest id and
        // filtered record list.
        if (restoreManager.hasChanged(currentId, records)) {
            new UploadTask(
                    activity,
                    appId,
                    gameId,
                    EmptyRecoveryData.toUploadData(currentId, records),
                    new TaskCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            Logger2.debug("RestoreProxy: Upload onSuccess");
                            // The upload state is updated only in onSuccess. onFailure only logs,
                            // so nothing is saved after a failed upload.
                            restoreManager.markUploaded(currentId, records);
                            // The new state goes into DeviceRestoreData, which is what init passes
                            // to restoreManager.load after a restart.
                            DeviceRestoreData deviceData = storage.getGameStorage().getDeviceRestoreData();
                            deviceData.guestId = restoreManager.guestId;
                            deviceData.usersData = restoreManager.usersData;
                            storage.getGameStorage().saveDeviceRestoreData(deviceData);
                        }

                        @Override
                        public void onFailure(TaskError error, String message) {
                            Logger2.debug("RestoreProxy: Upload onFailure: " + error + " " + message);
                        }
                    }
            ).execute();
        } else {
            Logger2.debug("RestoreProxy: uploadLoginData, not changed, ignore");
        }
    }

    public void init(Activity activity, String appId, String gameId, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.gameId = gameId;
        this.config = config;
        // Storage here is keyed by appId, while the login screen builds its AccountStorage from
        // the game id.
        storage = new AccountStorage(activity, appId);

        DeviceRestoreData deviceData = storage.getGameStorage().getDeviceRestoreData();
        // Loads the previously saved upload state before any upload, so the first uploadLoginData
        // call has something to compare against.
        restoreManager.load(deviceData, new EmptyRecoveryData.Options(getStorageConfig()));
    }

    public UserConfig2 getStorageConfig() {
        return storage.getGameStorage().getConfig();
    }
    /**
     * 从服务器恢复登录信息。
     * 异步执行。
     */
    public void recoverLoginData(final ServerApi serverApi, final Runnable callback) {
        Logger2.debug("RestoreProxy: Enter recoverLoginData");
        // When restore is disabled, the callback still runs, so callers can continue their flow
        // the same way whatever the setting.
        if (!storage.getGameStorage().getConfig().restoreEnabled) {
            Logger2.debug("RestoreProxy: recoverLoginData, not enabled, ignore");
            callback.run();
            return;
        }

        new RecoveryTask(
                activity,
                appId,
                gameId,
                new TaskCallback<RecoveryResponse>() {
                    @Override
                    public void onSuccess(RecoveryResponse data) {
                        Logger2.debug("RestoreProxy: Recovery onSuccess: " + data.data);
                        // The recovered data is written before the callback runs, so the caller's
                        // next step already sees the restored accounts.
                        recoverLoginDataImpl(serverApi, data.data);
                        callback.run();
                    }

                    @Override
                    public void onFailure(TaskError error, String message) {
                        Logger2.debug("RestoreProxy: Recovery onFailure: " + error + " " + message);
                        callback.run();
                    }
                }
        ).execute();
    }

    private void recoverLoginDataImpl(ServerApi serverApi, EmptyRecoveryData data) {
        Logger2.debug("RestoreProxy: recoverLoginDataImpl");
        // A non-empty recovered guest id is saved as the local guest. An empty one leaves the
        // local guest untouched.
        if (!TextUtils.isEmpty(data.guestId)) {
            storage.getGuestStore().saveGuestPhoto(data.guestId, null, false);
        }
        // An empty users payload skips parsing and saving, so the stored account list stays as it
        // was.
        if (!data.usersData.isEmpty()) {
            ArrayList users = RecoveryDataParser.parseUsers(data.usersData);
            // With a null serverApi no filtering happens, and every parsed record is saved.
            if (null != serverApi) {
                Iterator iter = users.iterator();
                AccountRecord user;
                while (iter.hasNext()) {
                    user = (AccountRecord) iter.next();
                    // A record is kept only if it is non-null and its login type is available.
                    // Type-2 records are also dropped when the backup had no guest id. Example:
                    // with types [1, 2], both available, and an empty guestId, only the type-1
                    // record is kept.
                    if (null != user && serverApi.isLoginTypeAvailable(activity, user.loginType)) {
                        int type = user.loginType;
                        if (type == 2 && TextUtils.isEmpty(data.guestId)) {
                            Logger2.debug("RestoreProxy: recoverLoginDataImpl remove empty guest: " + user);
                            iter.remove();
                        } else {
                            continue;
                        }
                    } else {
                        Logger2.debug("RestoreProxy: recoverLoginDataImpl remove: " + user);
                        iter.remove();
                    }
                }
            }
            // With serverApi present, the list passed here can be empty if every record was
            // removed.
            storage.accounts().saveUsers(users);
        }
    }

    public void guestRecovery(final Activity activity, final RestoreCallback callback) {
        Logger2.debug("RestoreProxy: Enter guestRecovery");
        // A non-empty local guest uuid means recovery would affect an existing guest, so a
        // confirmation dialog is shown before the coordinator starts.
        if (!TextUtils.isEmpty(storage.getGuestStore().getGuestUuid())) {
            AlertDialogBuilder dlg = new AlertDialogBuilder(activity);
            dlg.show(
                    ResourceUtils.getString(activity, R.string.netease_mpay__guest_recovery_local_guest_exist_warning),
                    ResourceUtils.getString(activity, R.string.netease_mpay__ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RestoreCoordinator coordinator = new RestoreCoordinator(
                                    activity,
                                    appId,
                                    gameId,
                                    config,
                                    callback);
                            coordinator.start();
                        }
                    },
                    ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling reports failure code -4 to the caller's RestoreCallback,
                            // and no coordinator is created.
                            callback.onFailure(-4, "用户取消");
                        }
                    },
                    false
            );
        } else {
            // With no local guest, the coordinator starts straight away without a dialog.
            RestoreCoordinator coordinator = new RestoreCoordinator(
                    activity,
                    appId,
                    gameId,
                    config,
                    callback);
            coordinator.start();
        }
    }

    public void updateLoginConfig(ServerApi serverApi) {
        // Without a serverApi there is no account info to adjust, so the method returns.
        if (null == serverApi) {
            return;
        }
        UserConfig2 c = storage.getGameStorage().getConfig();
        // Type 2 is the login type that recoverLoginDataImpl treats as the guest.
        AccountInfo2 info = serverApi.getAccountInfo(2);
        // 恢复游客和游客持久化两个配置项不允许同时开启
        // 同时开启的情况下，关闭游客持久化
        if (c.recoveryGuestEnabled && info.guestPersistent) {
            Logger2.debug("RestoreProxy: updateLoginConfig, recoveryGuest and guestPersistent " +
                    "all enabled, guestPersistent will be force disabled.");
            // Only the returned AccountInfo2 object is changed. Nothing here writes the flag to
            // storage.
            info.guestPersistent = false;
        }
    }
}
