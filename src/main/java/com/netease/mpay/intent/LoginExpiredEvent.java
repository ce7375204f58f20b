package com.netease.mpay.intent;

/**
 * The account's login has expired: the screen that opened this one logs in again.
 */
public class LoginExpiredEvent extends ActivityResultData {
}
