package com.netease.mpay;

/** Why the credentials of a third-party account could not be got. */
public enum GetCredentialsErrCode {
    TYPE_NOT_SUPPORT,
    NOT_INSTALLED,
    NOT_INITIALIZED,
    USER_NOT_LOGIN,
    ACCOUNT_NOT_MATCH,
    UNKNOWN_ERR
}
