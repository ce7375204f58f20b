/*
 * Login request that sends a URS cookie as a JSON body to a per-game, per-device path. The
 * constructor builds the path and passes the bundle id and message digest up to BodyRequest, and
 * fillBody writes the four stored fields.
 */
package com.netease.mpay.server.request.login;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UrsCookieLoginRequest extends BodyRequest {
	String signature;
	String ursCookie;
	String userIp;
	String extra;
	
	public UrsCookieLoginRequest(String gameId, String deviceId, byte[] messageDigest, String bundleId, String signature, String ursCookie, String userIp, String extra) {
		// For example, game "g1" and device "d1" give "/games/g1/devices/d1/users/by_urs_cookie".
		super(StringBuildHelper.concat5("/games/", gameId, "/devices/", deviceId, "/users/by_urs_cookie"), bundleId, messageDigest);
		this.signature = signature;
		this.ursCookie = ursCookie;
		this.userIp = userIp;
		this.extra = extra;
	}

	@Override
	public void fillBody(JSONObject body) throws JSONException {
		// JSONObject.put with a null value removes the key, so null fields are left out of the
		// body.
		body.put("signature", signature);
		body.put("urs_cookie", ursCookie);
		body.put("user_ip", userIp);
		body.put("extra", extra);
	}
}
