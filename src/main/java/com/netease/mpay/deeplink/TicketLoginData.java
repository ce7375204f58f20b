package com.netease.mpay.deeplink;

import android.text.TextUtils;

/** A login by a ticket handed over in a link, with the link's source and game data. */
public class TicketLoginData {
    public final String ticket;
    public final String source;
    public final String gameData;

    public TicketLoginData(String ticket, String source, String gameData) {
        this.ticket = ticket;
        this.source = source;
        this.gameData = gameData;
    }

    public static boolean isValid(TicketLoginData data) {
        return data != null && !TextUtils.isEmpty(data.ticket);
    }
}
