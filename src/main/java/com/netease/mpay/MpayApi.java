package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.task.core.TaskCallback.TaskError;

/**
 * The SDK's public face: the game's activity, game id, account slot (userId) and settings, and the
 * entries the game calls.
 */
public class MpayApi {
    public Activity activity;
    public String gameId;
    /** The account slot the game logs in to (the user type of CommonData). */
    public String userId;
    /** The game's settings for the SDK screens. */
    public MpayConfig channel;
    public AuthenticationCallback authCallback;

    /** The game-facing codes of a task failure. */
    public static class ErrorCode {
        public static final int LOGOUT = 1;
        public static final int NETWORK_ERROR = 2;
        public static final int ERROR = 3;

        public static int convertErrCode(TaskError error) {
            if (error == TaskError.ERR_LOGOUT) {
                return LOGOUT;
            }
            return error == TaskError.ERR_RETRY ? NETWORK_ERROR : ERROR;
        }
    }

    /** Results of a realname flow (SetRealnameCallback.onFinish). */
    public static class RealnameStatus {
        public static final int VERIFIED = 1;

        public static boolean isSet(int status) {
            return status == VERIFIED;
        }
    }
}
