package com.netease.mpay.intent;

/**
 * A login that only hands back a ticket.
 */
public class LoginSuccessIntent extends ActivityResultData {
    public final String ticket;

    public LoginSuccessIntent(String ticket) {
        this.ticket = ticket;
    }
}
