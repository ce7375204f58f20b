/*
 * Reports the player's role to the server once for each account and role. execute validates the
 * role map, records the role in RoleHolder, and then skips, short-cuts or uploads depending on the
 * config and the role store, setting a message that names the account. The execute(TaskRunner,
 * ...) override passes the outcome to a RoleUploadListener together with that message.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.RoleHolder;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.request.login.RoleUploadRequest;
import com.netease.mpay.server.response.RoleUploadResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.TaskRunner;

import java.util.HashMap;
import java.util.Map;

public class RoleUploadTask extends Task {

    public interface RoleUploadListener {
        void onUploadSuccess(RoleUploadResponse response, String message);

        void onUploadError(TaskCallback.TaskError taskError, String reason, String message);
    }

    /**
     * Holds a copy of the caller's map, so later changes by the caller do not alter what is
     * uploaded. It is null when no map was given.
     */
    private HashMap roleInfo;
    private RoleUploadListener listener;
    private AccountRecord account;
    /**
     * Starts as the warning text and is replaced only on the already-uploaded and uploaded paths,
     * so an error reports whatever was last set, normally the warning text.
     */
    private String message;

    public RoleUploadTask(Activity activity, String appId, String channel, AccountRecord account, Map info, RoleUploadListener listener) {
        super(activity, appId, channel, null);
        roleInfo = info != null ? new HashMap(info) : null;
        this.listener = listener;
        this.account = account;
        this.message = ResourceUtils.getString(activity, R.string.netease_mpay__warnning);

        super.enableBackground();
        super.enableProgress();
    }

    public static RoleUploadListener getUploadListener(RoleUploadTask task) {
        return task.listener;
    }

    public static String getResultMessage(RoleUploadTask task) {
        return task.message;
    }

    @Override
    public RoleUploadResponse execute(TaskContext context) throws ApiException {

        if (roleInfo == null) {
            throw
                    new ApiException
                            .MessageException()
                            .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__role_info_empty));
        }

        // The role id must be a non-empty CharSequence; a value of any other type makes this cast
        // throw.
        if (TextUtils.isEmpty((CharSequence) roleInfo.get("role_id"))) {
            throw new ApiException
                    .MessageException()
                    .setMessage(ResourceUtils.getString(activity, R.string.netease_mpay__role_id_empty));
        }


        // The role is recorded before the config check, so RoleHolder is updated even when
        // uploading is disabled and null is returned.
        RoleHolder.setRole((String) roleInfo.get("role_id"), (String) roleInfo.get("host_id"));


        if (!context.storage.getGameStorage().getConfig().roleUploadEnabled) {
            return null;
        } else if (context.storage.getRoleStore().isUploaded(account.uid, roleInfo)) {

            message = ResourceUtils.getString(activity, R.string.netease_mpay__role_upload) + account.username;
            return new RoleUploadResponse(roleInfo);
        } else {
            try {
                ApiClient client = new ApiClient(activity, appId, channel);
                RoleUploadRequest request = new RoleUploadRequest(account.uid, context.getDeviceData().deviceId, context.getDeviceData().deviceFlag, account.token, roleInfo);

                RoleUploadResponse response = (RoleUploadResponse) client.execute(request);

                // The role is marked as uploaded only after the request succeeds, so a failure
                // leaves it eligible for the next attempt.
                context.storage.getRoleStore().saveUploaded(account.uid, roleInfo);
                message = ResourceUtils.getString(activity, R.string.netease_mpay__role_uploaded) + account.username;

                return response;
            } catch (ApiException e) {
                // Failures are rethrown with code -1, keeping only the server's error message.
                throw new ApiException(-1, e.getErrorMessage());
            }
        }
    }

    @Override
    public void execute(TaskRunner runner, TaskCallback listener) {

        // The caller's callback is not used; results go only to the RoleUploadListener, which may
        // be null. On error, the reason argument is the error message and the third argument is
        // this task's current message.
        super.execute(runner, new TaskCallback<RoleUploadResponse>() {
            @Override
            public void onSuccess(RoleUploadResponse obj) {
                handleUpload(obj);
            }

            @Override
            public void onError(TaskError taskError, String message) {
                if (null != RoleUploadTask.this.listener) {
                    RoleUploadTask.this.listener.onUploadError(taskError, message, RoleUploadTask.getResultMessage(RoleUploadTask.this));
                }
            }

            private void handleUpload(RoleUploadResponse response) {
                if (null != RoleUploadTask.this.listener) {
                    RoleUploadTask.this.listener.onUploadSuccess(response, RoleUploadTask.getResultMessage(RoleUploadTask.this));
                }
            }
        });
    }
}
