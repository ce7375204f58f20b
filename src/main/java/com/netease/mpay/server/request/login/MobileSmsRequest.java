/*
 * Builds the request for a login SMS. It keeps the device, user, token and optional URS udid given
 * at construction, and turns them into form parameters when getParams is called.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

public class MobileSmsRequest extends BaseRequest{
	String deviceId;
	String userId;
	String token;
	String ursUdid;
	
	public MobileSmsRequest(String deviceId, String userId, String token, String ursUdid) {
		super(1, "/api/users/login/mobile/get_sms2");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
		this.ursUdid = ursUdid;
	}
	
	@Override
	public ArrayList<NameValuePair> getParams(Context context) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		// urs_udid is added only when it is non-null and non-empty, giving three or four
		// parameters; device_id, user_id and token are added unconditionally.
		if (!TextUtils.isEmpty(ursUdid)) {
		    params.add(new NameValuePair("urs_udid", ursUdid));
		}
		return params;
	}
}
