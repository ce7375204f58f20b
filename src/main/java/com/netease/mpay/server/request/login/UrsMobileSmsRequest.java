package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Sends the login SMS code to the mobile related to a mail account.
 */
public class UrsMobileSmsRequest extends BaseRequest {
    String deviceId;
    String mobile;
    String account;

    public UrsMobileSmsRequest(String deviceId, String mobile, String account) {
        super(1, "/api/users/login/urs/mobile/get_sms");
        this.deviceId = deviceId;
        this.mobile = mobile;
        this.account = account;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("mobile", mobile));
        params.add(new NameValuePair("account", account));
        return params;
    }
}
