/*
 * Logs in by device through the AccountLoginTask2 flow. The request sends an account name or a
 * migration ticket, plus a device id that the SDK feature checker supplies at construction.
 * Chainable setters fill in the account name and migration data. buildLoginRequest rejects the
 * case where neither is usable, and the response is saved as an AccountRecord. handleResult adds
 * two failure routes for callers that implement DeviceMigrateCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker.DouyinSdkChecker;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.DeviceLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskResult;

public class DeviceLoginTask2 extends AccountLoginTask2 {

    /**
     * Pairs a channel with a migration ticket; the pair is usable only when both strings are
     * non-empty.
     */
    public static class MigrateTicketData {
        public String channel;
        public String migrateTicket;

        public MigrateTicketData(String channel, String migrateTicket) {
            this.channel = channel;
            this.migrateTicket = migrateTicket;
        }

        public static boolean isValid(MigrateTicketData data) {
            return data != null && !TextUtils.isEmpty(data.channel)
                    && !TextUtils.isEmpty(data.migrateTicket);
        }

        @Override
        public String toString() {
            // Writes both fields inside single quotes, for example MigrateData{channel='a',
            // migrateTicket='b'}.
            return "MigrateData{" +
                    "channel='" + channel + '\'' +
                    ", migrateTicket='" + migrateTicket + '\'' +
                    '}';
        }
    }

    public interface DeviceMigrateCallback extends LoginCallback {
        void onNeedVerify(ApiException.ChannelMigrateInfo info);

        void onMigrateFailed(String message, String accountInfo);
    }

    private String deviceId;
    private String accountName;
    private DeviceLoginTask2.MigrateTicketData migrateData;

    public DeviceLoginTask2(Activity activity, String appId, String channel,
                            LoginOptions loginOptions, LoginCallback callback) {
        super(activity, appId, channel, loginOptions, true, callback);
        this.deviceId = DouyinSdkChecker.getDouyinChannelType(activity);
    }

    /**
     * Returns this so calls can be chained; the value is read later in buildLoginRequest.
     */
    public DeviceLoginTask2 setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public DeviceLoginTask2 setMigrateData(final DeviceLoginTask2.MigrateTicketData data) {
        this.migrateData = data;
        return this;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        // An account name alone is enough, and so is valid migration data alone. For example, an
        // empty name with channel and ticket both set passes, while an empty name with a null
        // ticket fails with the login-failed message.
        if (TextUtils.isEmpty(accountName) && !MigrateTicketData.isValid(migrateData)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        return new DeviceLoginRequest(loginContext.session.id, accountName, migrateData, deviceId);
    }

    @Override
    public void onLoginResponse(LoginContext cxt, LoginResponse result) {
        saveLoginResult(cxt, result, new AccountRecord(result), true);
    }

    @Override
    public void handleResult(TaskResult priorTasksResult, LoginCallback callback) {
        if (priorTasksResult.success) {
            super.handleResult(priorTasksResult, callback);
        } else {
            // A plain LoginCallback is accepted here; without DeviceMigrateCallback, every failure
            // goes straight to the base handling.
            if (!(callback instanceof DeviceMigrateCallback)) {
                super.handleResult(priorTasksResult, callback);
                return;
            }
            DeviceMigrateCallback accountLoginCallback = (DeviceMigrateCallback) callback;
            if (priorTasksResult.code == 1437) {
                if (priorTasksResult.data instanceof ApiException.ChannelMigrateInfo) {
                    accountLoginCallback.onNeedVerify((ApiException.ChannelMigrateInfo) priorTasksResult.data);
                    return;
                }
            } else if (priorTasksResult.code == 1450) {
                accountLoginCallback.onMigrateFailed(priorTasksResult.message, (String) priorTasksResult.data);
                return;
            }

            super.handleResult(priorTasksResult, callback);
        }
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }

}
