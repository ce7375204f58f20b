/*
 * Exchanges a user's token for a URS login ticket. getParams sends the device, user and token
 * stored at construction, and parseResponse wraps the reply's "ticket" field in an
 * AlipayOrderResponse for the caller.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

public class UrsLoginTicketRequest extends BaseRequest{
	String deviceId;
	String userId;
	String token;
	
	public UrsLoginTicketRequest(String deviceId, String userId, String token) {
		super(1, "/api/users/get_urs_login_ticket_by_token");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
	}

	@Override
	public ArrayList<NameValuePair> getParams(Context context) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		return params;
	}

	@Override
	public AlipayOrderResponse parseResponse(Context context, JSONObject jo) {
		// This method declares no JSONException, so the ticket is read with optString; no checked
		// parse error leaves here.
		return new AlipayOrderResponse(optString(jo, "ticket"));
	}
}
