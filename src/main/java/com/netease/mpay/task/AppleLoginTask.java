package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.web.BindWebRequest;
import com.netease.mpay.server.request.web.JsonParamsRequest;
import com.netease.mpay.server.request.web.OAuth2Type25Request;
import com.netease.mpay.server.request.web.OAuth2Type29Request;
import com.netease.mpay.server.request.web.WebLinkRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.TaskRunner;

/**
 * Finds the page a web screen opens for one link type. The login types (Apple, KK, URS OAuth,
 * Weibo and their guest-bind forms) give the request the login page is loaded with; every other
 * type runs as a task whose result carries the page's url, asked for the account of the token set,
 * else of the logged-in account.
 */
public class AppleLoginTask extends Task {

    public enum AppleLoginType {
        ILLEGAL,
        WEB_LOGIN,
        LINK_URL,
        OUT_LINK,
        OUTGOING,
        ONLINE_ACCOUNT_INDEX,
        GLOBAL_PRIVACY_RULE,
        MOBILE_SERVICE_RULE,
        MOBILE_DISABLED_VERIFY,
        MOBILE_DISABLED_FACE_FAILED,
        SET_REALNAME,
        APPLE_LOGIN,
        GUEST_BIND_APPLE,
        KK_LOGIN,
        GUEST_BIND_KK,
        URS_OAUTH_LOGIN,
        GUEST_BIND_URS_OAUTH,
        WEIBO_LOGIN,
        GUEST_BIND_WEIBO
    }

    private final AppleLoginType type;
    private String gameId;
    private String linkChannel;
    private String url;
    private String token;
    private String linkName;
    private String[] extraData;
    private TaskCallback linkCallback;

    public AppleLoginTask(Activity activity, String gameId, String channel, AppleLoginType type) {
        super(activity, gameId, channel, null);
        this.gameId = gameId;
        this.linkChannel = channel;
        this.type = type;
    }

    public AppleLoginTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public AppleLoginTask setGameId(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
            this.gameId = gameId;
        }
        return this;
    }

    public AppleLoginTask setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.linkChannel = channel;
        }
        return this;
    }

    public AppleLoginTask setExtraData(String data1, String data2, String data3) {
        this.extraData = new String[]{data1, data2, data3};
        return this;
    }

    public AppleLoginTask setToken(String token) {
        this.token = token;
        return this;
    }

    public AppleLoginTask setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public AppleLoginTask setCallback(TaskCallback callback) {
        this.linkCallback = callback;
        return this;
    }

    /**
     * The request a web login page is loaded with (a device without a registration gets one
     * first, as for a task); a guest bind carries the guest account's id and token so the new
     * login replaces it.
     */
    public BaseRequest buildRequest(String oauthExtra, String userId, boolean guestBind) {
        AccountStorage storage = new AccountStorage(activity, appId);
        new TaskContext(activity, appId, false).getSession();
        DeviceDataModule device = storage.getDeviceStore().load();
        byte[] key = AppNameUtil.decode(device.deviceKey);
        AccountRecord guest = guestBind ? storage.accounts().getAccount(userId) : null;
        LoginRequest.BindInfo bindInfo = guest == null ? null : new LoginRequest.BindInfo(guest.uid, guest.token);
        switch (type) {
            case URS_OAUTH_LOGIN:
            case GUEST_BIND_URS_OAUTH:
                return new OAuth2Type25Request(gameId, device.deviceId, key, bindInfo);
            case KK_LOGIN:
            case GUEST_BIND_KK:
                return new OAuth2Type29Request(gameId, device.deviceId, key, bindInfo);
            default:
                return guest == null ? new JsonParamsRequest(gameId, device.deviceId, key)
                        : new BindWebRequest(gameId, device.deviceId, key, guest.uid, guest.token);
        }
    }

    @Override
    public AlipayOrderResponse execute(TaskContext context) throws ApiException {
        if (type == AppleLoginType.LINK_URL || type == AppleLoginType.OUT_LINK || type == AppleLoginType.WEB_LOGIN) {
            AlipayOrderResponse response = new AlipayOrderResponse(null);
            response.data = url;
            return response;
        }
        AccountRecord account = token == null ? context.storage.accounts().getLoggedInAccount(channel) : null;
        return (AlipayOrderResponse) new ApiClient(activity, appId, linkChannel).execute(new WebLinkRequest(gameId,
                type.name().toLowerCase(), linkName, account == null ? token : account.token, extraData));
    }

    @Override
    public void execute(TaskRunner taskRunner, TaskCallback unused) {
        super.execute(taskRunner, linkCallback);
    }
}
