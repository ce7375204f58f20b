/*
 * Exchanges a user's token for a URS ticket tied to the given targetUrsPid. getParams sends the
 * device, user, token and target_urs_pid, and parseResponse returns the reply's "ticket" field
 * wrapped in an AlipayOrderResponse.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.widget.net.NameValuePair;

public class UrsTicketRequest extends BaseRequest {
	String deviceId;
	String userId;
	String token;
	String targetUrsPid;
	
	public UrsTicketRequest(String deviceId, String userId, String token, String targetUrsPid) {
		super(1, "/api/users/get_urs_ticket_by_token");
		this.deviceId = deviceId;
		this.userId = userId;
		this.token = token;
		this.targetUrsPid = targetUrsPid;
	}

	@Override
	public ArrayList<NameValuePair> getParams(Context context) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("device_id", deviceId));
		params.add(new NameValuePair("user_id", userId));
		params.add(new NameValuePair("token", token));
		// Unlike the optional urs_udid in the SMS request, target_urs_pid is always added. All
		// four parameters are listed even when a value is null or empty.
		params.add(new NameValuePair("target_urs_pid", targetUrsPid));
		return params;
	}

	@Override
	public AlipayOrderResponse parseResponse(Context context, JSONObject jo) {
		// The ticket is read with optString, and no JSONException is declared, so no checked parse
		// error leaves this method.
		return new AlipayOrderResponse(optString(jo, "ticket"));
	}
}
