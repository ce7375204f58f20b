package com.netease.mpay.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.PasswordLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AppNameUtil;

/**
 * Asks the player for the account's password again when the server wants it confirmed before a
 * payment, logs the account in with it and hands back the new token. Cancelling, or a failed
 * login, ends in onCancel.
 */
public class PassVerifyHelper {

    public interface VerifyCallback {
        void onCancel();

        void onSuccess(String newToken);
    }

    public static void verify(final Activity activity, final String gameId, final String channel, final String username,
                              int loginType, String token, final VerifyCallback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(R.string.netease_mpay__login_input_login_password);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.netease_mpay__input_password_to_verify_urs)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.netease_mpay__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PasswordTask(activity, gameId, channel, username, input.getText().toString(), callback).execute();
                    }
                })
                .setNegativeButton(R.string.netease_mpay__cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    static class PasswordTask extends Task {
        private final String username;
        private final String password;

        PasswordTask(Activity activity, String gameId, String channel, String username, String password, final VerifyCallback callback) {
            super(activity, gameId, channel, new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    callback.onSuccess(((LoginResponse) result).token);
                }

                @Override
                public void onError(TaskError error, String message) {
                    callback.onCancel();
                }
            });
            this.username = username;
            this.password = password;
            requireSession();
            enableProgress();
        }

        @Override
        public LoginResponse execute(TaskContext context) throws ApiException {
            return (LoginResponse) new ApiClient(activity, appId, channel).execute(new PasswordLoginRequest(context.getSession().id,
                    channel, username, AppNameUtil.encodePassword(password), context.storage.getDeviceStore().getDeviceInfo(activity)));
        }
    }
}
