package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.web.BindWebRequest;
import com.netease.mpay.server.request.web.JsonParamsRequest;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.widget.AppNameUtil;

/**
 * The web page a mail account is registered on: for this device, or, binding a guest, for the
 * guest account it upgrades.
 */
public class UrsRegisterTask {

    public enum Type {
        REGIST_URS,
        GUEST_BIND_URS
    }

    private final Activity activity;
    private final String gameId;
    private final Type type;

    public UrsRegisterTask(Activity activity, String gameId, String channel, Type type) {
        this.activity = activity;
        this.gameId = gameId;
        this.type = type;
    }

    /** oauthExtra is not used by a registration page. */
    public BaseRequest buildRequest(String oauthExtra, String userId, boolean guestBind) {
        AccountStorage storage = new AccountStorage(activity, gameId);
        new Task.TaskContext(activity, gameId, false).getSession();
        DeviceDataModule device = storage.getDeviceStore().load();
        byte[] key = AppNameUtil.decode(device.deviceKey);
        AccountRecord guest = type == Type.GUEST_BIND_URS && guestBind ? storage.accounts().getAccount(userId) : null;
        return guest == null ? new JsonParamsRequest(gameId, device.deviceId, key)
                : new BindWebRequest(gameId, device.deviceId, key, guest.uid, guest.token);
    }
}
