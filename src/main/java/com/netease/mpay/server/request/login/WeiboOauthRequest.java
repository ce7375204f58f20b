/*
 * Weibo OAuth login request that can carry a binding. The constructor builds the per-game,
 * per-device path and stores the Weibo user id and access token, which appendExtraParams adds
 * after any bind fields.
 */
package com.netease.mpay.server.request.login;

import java.util.ArrayList;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.mpay.widget.net.NameValuePair;

public class WeiboOauthRequest extends BindableLoginRequest {
	String extUserId;
	String extAccessToken;
	
	public WeiboOauthRequest(String gameId, String deviceId, String extUserId, String extAccessToken) {
		// The built path goes up as the first argument and extUserId as the second, into the
		// parent's two-string constructor.
		super(StringBuildHelper.concat5("/games/", gameId, "/devices/", deviceId ,"/users/by_oauth/weibo"), extUserId);
		this.extUserId = extUserId;
		this.extAccessToken = extAccessToken;
	}

	@Override
	public void appendExtraParams(ArrayList<NameValuePair> params) {
		params.add(new NameValuePair("ext_user_id", extUserId));
		params.add(new NameValuePair("ext_access_token", extAccessToken));
	}

}
