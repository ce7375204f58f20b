/*
 * Logs in with an account name, a separate app id and token, and extra data, then saves the result
 * as a remembered account.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.ExtraLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;

public class ExtraLoginTask extends AccountLoginTask2 {

	private String accountName;
	/**
	 * Shadows the base class appId. The request gets super.appId first and this value as a
	 * separate argument.
	 */
	private String appId;
	private String token;
	private String extraData;

	public ExtraLoginTask(Activity activity, String gameId, String channel, LoginOptions options, String accountName, String appId, String token, String extraData, boolean autoRetry, LoginCallback listener){
		super(activity, gameId, channel, options, autoRetry, listener);
		this.accountName = accountName;
		this.appId = appId;
		this.token = token;
		this.extraData = extraData;
	}

	@Override
	public LoginRequest buildLoginRequest(LoginContext loginContext){
		return new ExtraLoginRequest(super.appId, loginContext.device.id, accountName, appId, token, extraData, loginContext.storage.getDeviceStore().getDeviceInfo(activity), channel);
	}

	@Override
	public void onLoginResponse(LoginContext loginContext, LoginResponse response){
		saveLoginResult(loginContext, response, new AccountRecord(response, true), true);
	}

	/**
	 * Returns true regardless of the autoRetry value passed to the constructor.
	 */
	@Override
	public boolean allowRetry(){
		return true;
	}

}
