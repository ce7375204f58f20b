/*
 * Switches the logged-in account in two network steps within one login run. buildLoginRequest
 * sends a SwitchAccountRequest itself. If the server lists accounts and selection is not skipped,
 * it stores the response in lastResponse and aborts with an exception. Otherwise it turns the
 * returned ticket into a CredentialLoginRequest, which the base class sends. handleResult swaps in
 * an adapter that reads lastResponse to tell a needed confirmation apart from a real failure.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.CredentialLoginRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.server.request.login.SwitchAccountRequest;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.SwitchAccountResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class AccountSwitchTask extends AccountLoginTask2 {

	public interface SwitchListener {
		void onNeedsConfirm(SwitchAccountResponse response);
		void onFailure(TaskCallback.TaskError error, String msg);
		void onSuccess(String userId, LoginResponse response);
	}

	private SwitchListener listener;
	/**
	 * Set only in buildLoginRequest and cleared only by the constructor. After one confirm abort,
	 * every later error from this instance is reported as onNeedsConfirm.
	 */
	private SwitchAccountResponse lastResponse;
	/**
	 * Shadows the base class appId. super.appId and this.appId go into SwitchAccountRequest as
	 * separate arguments.
	 */
	private String appId;
	private String accountName;
	private String token;

	public AccountSwitchTask(Activity context, String gameId, String loginFrom, LoginOptions options, String userId, String appId, String token, SwitchListener listener){
		// The userId argument becomes accountName. The base listener is null because results are
		// routed to SwitchListener in handleResult.
		super(context, gameId, loginFrom, options, true, null);
		this.accountName = userId;
		this.appId = appId;
		this.token = token;
		this.listener = listener;
		this.lastResponse = null;
	}

	@Override
	public LoginRequest buildLoginRequest(final LoginContext loginContext) throws ApiException {
		// Device info is read once and reused as the credential of both the switch request and the
		// follow-up credential login.
		String credential = loginContext.storage.getDeviceStore().getDeviceInfo(activity);
		SwitchAccountRequest request = new SwitchAccountRequest(super.appId, loginContext.device.id, super.channel, this.accountName, this.appId, this.token, credential, loginOptions.skipSelection);
		// buildLoginRequest itself performs the switch call, then turns the returned ticket into a
		// credential login.
		SwitchAccountResponse response = (SwitchAccountResponse) new ApiClient(activity,
				super.appId, super.channel).execute(request);
		com.netease.mpay.login.LoginContext.SmsSendRecorder.clear();
		// If other accounts are listed and the user has not confirmed, the response is kept and
		// the login is aborted. handleResult then reports onNeedsConfirm. With loginOptions.skipSelection
		// set, the list is ignored.
		if (!(response.accounts == null || response.accounts.isEmpty()) && !loginOptions.skipSelection) {
			lastResponse = response;
			throw new ApiException.MessageException();
		} else {
			// The server's ticket fills the token slot and the SMS code is null, so this second
			// request needs no user input.
			return new CredentialLoginRequest(loginContext.device.id, super.channel, this.accountName, response.ticket, null, credential);
		}
	}

	@Override
	public void onLoginResponse(LoginContext loginContext, LoginResponse response){
		// Saved as a remembered record. The last flag is false for a new user.
		saveLoginResult(loginContext, response, new AccountRecord(response, true), !response.isNewUser);
	}

	@Override
	public void handleResult(TaskResult error, LoginCallback listener) {
		// The listener argument is not used. The adapter routes success and errors to the
		// SwitchListener instead.
		super.handleResult(error, new AccountLoginTask2.LoginCallback() {
			@Override
			public void onSuccess(String userId, LoginResponse response) {
				getListener(AccountSwitchTask.this).onSuccess(userId, response);
			}

			@Override
			public void onError(TaskCallback.TaskError error, String msg) {
				if (getLastResponse(AccountSwitchTask.this) != null) {
					getListener(AccountSwitchTask.this).onNeedsConfirm(getLastResponse(AccountSwitchTask.this));
					return;
				}
				getListener(AccountSwitchTask.this).onFailure(error, msg);
			}
		});
	}

	public static SwitchListener getListener(AccountSwitchTask accountSwitchTask){
		return accountSwitchTask.listener;
	}

	public static SwitchAccountResponse getLastResponse(AccountSwitchTask accountSwitchTask){
		return accountSwitchTask.lastResponse;
	}
}
