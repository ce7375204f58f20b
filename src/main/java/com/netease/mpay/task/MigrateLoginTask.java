/*
 * Logs in by migrating an account, through the AccountLoginTask2 flow. The request carries the
 * session id, a ticket or a MigrateData channel-and-ticket pair, the app's package name, the
 * device info and a force flag. A successful response gets the cloud login type before being saved
 * as an AccountRecord. handleResult sends four failure codes to dedicated MigrateCallback methods
 * and leaves all other results to the base class.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.MigrateLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskResult;

public class MigrateLoginTask extends AccountLoginTask2 {

    public interface MigrateCallback extends LoginCallback {
        void onNeedVerify(ApiException.ChannelMigrateInfo info);

        void onMigrateSuccess(String accountType, String assistInfo);

        void onMigrateError(String message);

        void onMigrateFailed(String message, String accountInfo);
    }

    /**
     * At least one of ticket and migrateData must be usable by the time buildLoginRequest runs.
     */
    private String ticket;
    private MigrateData migrateData;
    private boolean forceMigrate;

    public MigrateLoginTask(Activity activity, String appId, String channel, LoginOptions options,
                            String ticket, MigrateData migrateData, boolean forceMigrate, MigrateCallback callback) {
        super(activity, appId, channel, options, true, callback);
        this.ticket = ticket;
        this.migrateData = migrateData;
        this.forceMigrate = forceMigrate;
    }

    @Override
    public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
        // A non-empty ticket or valid migration data is enough; if both are missing, the request
        // fails with the login-failed message.
        if (TextUtils.isEmpty(this.ticket) && !MigrateData.isValid(this.migrateData)) {
            throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
        }
        String deviceInfo = loginContext.storage.getDeviceStore().getDeviceInfo(activity);
        return new MigrateLoginRequest(loginContext.session.id, this.ticket, this.migrateData, activity.getPackageName(), deviceInfo, this.forceMigrate);
    }

    @Override
    public void onLoginResponse(LoginContext loginContext, LoginResponse result) {
        // The login type is overwritten with the cloud login type before saveLoginResult stores
        // the record.
        result.loginType = com.netease.mpay.login.LoginContext.getInstance().getCloudLoginType();
        saveLoginResult(loginContext, result, new AccountRecord(result), true);
    }

    @Override
    public void handleResult(TaskResult priorTasksResult, LoginCallback callback) {
        if (priorTasksResult.success) {
            super.handleResult(priorTasksResult, callback);
        } else {
            // The cast requires every caller to supply a MigrateCallback.
            MigrateCallback migrateCallback = (MigrateCallback) callback;
            // Codes 1340 and 1437 are handled only when their data has the matching type
            // (StringPair and ChannelMigrateInfo); otherwise they fall through to the base
            // handling. Codes 3002 and 1450 are always handled, with their data cast to String.
            if (priorTasksResult.code == 1340) {
                if (priorTasksResult.data instanceof ApiException.StringPair) {
                    ApiException.StringPair pair = (ApiException.StringPair) priorTasksResult.data;
                    // The pair is passed in reverse order: its second element becomes accountType
                    // and its first becomes assistInfo.
                    migrateCallback.onMigrateSuccess(pair.second, pair.first);
                    return;
                }
            } else if (priorTasksResult.code == 3002) {
                migrateCallback.onMigrateError((String) priorTasksResult.data);
                return;
            } else if (priorTasksResult.code == 1437) {
                if (priorTasksResult.data instanceof ApiException.ChannelMigrateInfo) {
                    migrateCallback.onNeedVerify((ApiException.ChannelMigrateInfo) priorTasksResult.data);
                    return;
                }
            } else if (priorTasksResult.code == 1450) {
                migrateCallback.onMigrateFailed(priorTasksResult.message, (String) priorTasksResult.data);
                return;
            }

            super.handleResult(priorTasksResult, callback);
        }
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }

    /**
     * Has the same shape and validity rule as DeviceLoginTask2.MigrateTicketData: it is valid only
     * as a non-null instance with a non-empty channel and ticket.
     */
    public static class MigrateData {
        public String channel;
        public String migrateTicket;

        public MigrateData(String channel, String migrateTicket) {
            this.channel = channel;
            this.migrateTicket = migrateTicket;
        }

        public static boolean isValid(MigrateData data) {
            return data != null && !TextUtils.isEmpty(data.channel)
                    && !TextUtils.isEmpty(data.migrateTicket);
        }

        @Override
        public String toString() {
            return "MigrateData{" +
                    "channel='" + channel + '\'' +
                    ", migrateTicket='" + migrateTicket + '\'' +
                    '}';
        }
    }
}
