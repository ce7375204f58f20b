/*
 * Logs in with an account name and password. The password is sent only in the form
 * AppNameUtil.encodePassword returns, together with device info.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.PasswordLoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.AppNameUtil;

public class PasswordLoginTask extends AccountLoginTask2 {

	private String accountName;
	private String password;

	public PasswordLoginTask(Activity activity, String gameId, String loginFrom, LoginOptions options, String accountName, String password, LoginCallback listener){
		super(activity, gameId, loginFrom, options, true, listener);
		this.accountName = accountName;
		this.password = password;
	}

	@Override
	public LoginRequest buildLoginRequest(LoginContext loginContext){
		return new PasswordLoginRequest(
				loginContext.device.id, super.channel, accountName,
				AppNameUtil.encodePassword(password),
				loginContext.storage.getDeviceStore().getDeviceInfo(activity));
	}

	@Override
	public void onLoginResponse(LoginContext loginContext, LoginResponse response){
		// The record's second argument is false here, while the other login tasks pass true. A new
		// user gets false as the last flag.
		saveLoginResult(loginContext, response, new AccountRecord(response, false), !response.isNewUser);
	}
}
