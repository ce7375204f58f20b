package com.netease.mpay.task.core;

/**
 * The outcome of a task, delivered on the UI thread. The tasks call onError; an implementation
 * overrides onError or onFailure.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    default void onError(TaskError error, String message) {
        onFailure(error, message);
    }

    default void onFailure(TaskError error, String message) {
    }

    enum TaskError {
        ERR_DEFAULT,
        ERR_RETRY,
        ERR_LOGOUT,
        ERR_SMS_VERIFY,
        ERR_SET_PASS,
        ERR_PASS_VERIFY,
        ERR_FORCE_SMS_LOGIN,
        ERR_BIND_ACCOUNT_EXIST,
        ERR_ACCOUNT_IN_DELETION,
        ERR_ACCOUNT_HAS_BEEN_DELETED,
        ERR_QR_CODE_EXPIRED,
        ERR_ROLLBACK_REALNAME;

        /** A network fault: the same call may succeed when tried again. */
        public boolean isRetryable() {
            return this == ERR_RETRY;
        }

        /** The session or token is no longer valid: the player has to log in again. */
        public boolean requiresRelogin() {
            return this == ERR_LOGOUT;
        }
    }
}
