/*
 * Sends a ticket to a URL read from the stored common config instead of a fixed path. The ticket
 * travels as an extra parameter, not through getParams.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

public class WebTicketRequest extends WebRequest {

    private String ticket;

    public WebTicketRequest(String ticket) {
        // The path is empty because getUrl replaces the URL entirely.
        super("");
        this.ticket = ticket;
    }

    @Override
    public ArrayList getParams(Context context) {
        return null;
    }

    @Override
    public String getUrl(Activity activity, String deviceId) {
        // Reads the URL from AccountStore's common config on every call, so the address always
        // reflects the stored config.
        AccountStore accountStore = new AccountStore(activity);
        return accountStore.getCommonConfig().url;
    }

    @Override
    public ArrayList getExtraParams(Context context, String promoChannelId, String promoPlatformId, String promoRole) {

        ArrayList params = new ArrayList();
        // The promo arguments are ignored, and only the ticket is sent.
        params.add(new NameValuePair("ticket", ticket));
        return params;
    }
}
