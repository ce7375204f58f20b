package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.request.login.CredentialLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskResult;

public class CredentialLoginTask extends AccountLoginTask2{

	public interface StringResultListener extends LoginCallback{
		void onResult(String result);
	}

	private String accountName;
	private String deviceToken;
	private String smsCode;

	public CredentialLoginTask(Activity activity, String gameId, String loginFrom, LoginOptions options, String accountName, String deviceToken, String smsCode, LoginCallback listener){
		super(activity, gameId, loginFrom, options, true, listener);
		this.accountName = accountName;
		this.deviceToken = deviceToken;
		this.smsCode = smsCode;
	}

	@Override
	public LoginRequest buildLoginRequest(LoginContext loginContext){
		return new CredentialLoginRequest(
				loginContext.device.id, super.channel, accountName, deviceToken, smsCode,
				loginContext.storage.getDeviceStore().getDeviceInfo(activity));
	}

	@Override
	public void onLoginResponse(LoginContext loginContext, LoginResponse response){
		// Without an SMS code, the account is saved as a remembered account, and the last flag is
		// false for new users. With an SMS code, it is saved the same way,
		// and the flag is always true.
		if(TextUtils.isEmpty(smsCode)){
			saveLoginResult(loginContext, response, new AccountRecord(response, true), !response.isNewUser);
		}else{
			saveLoginResult(loginContext, response, new AccountRecord(response, true), true);
		}
	}

	@Override
	public void handleResult(TaskResult error, LoginCallback listener) {

		// 错误码 1431 时把返回的字符串直接交给 StringResultListener
		if (listener instanceof StringResultListener) {
			// Only a StringResultListener with code 1431 and non-null data short-circuits. The
			// data must be a String or the cast throws. Everything else falls through to the
			// default handling.
			if (error.code == 1431) {
				if (error.data != null) {
					((StringResultListener) listener).onResult((String) error.data);
					return;
				}
			}
		}
		super.handleResult(error, listener);

	}

}
