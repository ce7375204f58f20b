/*
 * Logs in with an app id and an optional auth code through TokenLoginRequest, then saves the
 * account with the app id and login name attached. setLoginName and setAuthCode only take effect
 * if called before the task runs.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.TokenLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class TokenLoginTask extends AccountLoginTask2 {

	private String appId;
	private String loginName;
	/**
	 * Null unless setAuthCode was called; in that case null is passed to setAuthParams unchanged.
	 */
	private TokenLoginRequest.AuthParams authParams;

	/**
	 * @param activity Activity
	 * @param gameId String
	 * @param channel String
	 * @param options LoginOptions 登录选项
	 * @param appId String appId参数
	 * @param listener LoginCallback 登录回调
	 */
	public TokenLoginTask(Activity activity, String gameId, String channel, LoginOptions options,
									   String appId, LoginCallback listener){
		super(activity, gameId, channel, options, true, listener);
		this.appId = appId;
	}

	public TokenLoginTask setLoginName(String loginName){
		this.loginName = loginName;
		return this;
	}

	public TokenLoginTask setAuthCode(String authCode){
		// Each call replaces authParams with a new object that holds only the auth code.
		this.authParams = new TokenLoginRequest.AuthParams();
		this.authParams.authCode = authCode;
		return this;
	}

	@Override
	public LoginRequest buildLoginRequest(LoginContext loginContext) throws ApiException.FixedCodeException {
		// An empty app id fails before any request, with the localized login-failed message.
		if(TextUtils.isEmpty(appId)) {
			throw new ApiException.FixedCodeException(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
		}
		return new TokenLoginRequest(loginContext.device.id, appId).setAuthParams(authParams);
	}

	@Override
	public void onLoginResponse(LoginContext loginContext, LoginResponse response){
		if(!TextUtils.isEmpty(loginName)) {
			// A non-empty login name replaces the server nickname before the record is built.
			response.nickname = loginName;
		}
		AccountRecord record = new AccountRecord(response);
		record.extAccessToken = appId;
		record.thirdAccountId = loginName;
		saveLoginResult(loginContext, response, record, true);
	}

	@Override
	public boolean allowRetry(){
		return true;
	}

}
