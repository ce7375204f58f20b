/*
 * Checks an account's security state and acts on the result through SecurityStateCallback. A
 * verified state calls onVerified; otherwise the mobile verification screen opens with
 * requestCode. A logout error shows an alert whose button calls onLogout. Any other error shows a
 * dialog whose retry button starts a new task with the same arguments and whose later button does
 * nothing.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.SecurityVerifyIntent;
import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;

public class SecurityStateTask extends AccountStateTask {

	public SecurityStateTask(Activity activity, MpayConfig config, String gameId, String roleId, SecurityStateListener listener, AccountRecord accountRecord, Integer requestCode){
		// gameId and roleId go into the callback's account and extra fields, in that order.
		super(activity, gameId, roleId, accountRecord, new SecurityStateCallback(activity, config, gameId, roleId, listener, accountRecord, requestCode));
		requireSession();
	}

	public static class SecurityStateCallback implements TaskCallback {
		Activity activity;
		/**
		 * Holds the task's gameId argument; extra holds roleId.
		 */
		String account;
		MpayConfig config;
		String extra;
		SecurityStateListener listener;
		AccountRecord accountInfo;
		Integer requestCode;
		/**
		 * A single builder per callback, reused for every dialog it shows.
		 */
		AlertDialogBuilder dialog;

		public SecurityStateCallback(Activity activity, MpayConfig config, String account, String extra, SecurityStateListener listener, AccountRecord accountInfo, Integer requestCode){
			this.activity = activity;
			this.account = account;
			this.config = config;
			this.extra = extra;
			this.listener = listener;
			this.accountInfo = accountInfo;
			this.requestCode = requestCode;
			this.dialog = new AlertDialogBuilder(activity);
		}

		public void onResponse(SecurityStateResponse response) {
			if(response.isVerified()) {
				listener.onVerified();
			} else {
				// accountInfo must be non-null here, because its uid, username and token build the
				// verification intents.
				LoginIntent2 srcIntent = new LoginIntent2(new IntentData.CommonData(account, extra, config), null, accountInfo.uid, false);
				SecurityVerifyIntent targetIntent = new SecurityVerifyIntent(srcIntent, accountInfo.uid, accountInfo.username, accountInfo.token, true, LoginArgs.Mode.PREPAY);
				ActivityTracker.getInstance().openMobileVerify(activity, targetIntent, null, requestCode);
			}
		}

		@Override
		public void onSuccess(Object result) {
			// A success result must be a SecurityStateResponse; any other type throws
			// ClassCastException.
			SecurityStateResponse response = (SecurityStateResponse)result;
			onResponse(response);
		}

		@Override
		public void onError(TaskError error, String errMsg) {
			if(TaskError.ERR_LOGOUT == error){
				dialog.showAlert(errMsg, ResourceUtils.getString(activity, R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onLogout();
					}
				});
			}else{
				dialog.show(AccountUtils.getGameTitle(activity, account, R.string.netease_mpay__login_mobile_get_security_state_failed_template), ResourceUtils.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes account and extra back as gameId and roleId, matching the
						// constructor order, so the retry repeats the same query.
						new SecurityStateTask(activity, config, account, extra, listener, accountInfo, requestCode).execute();
					}
				}, ResourceUtils.getString(activity, R.string.netease_mpay__retry_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, false);
			}
		}
	}

	public interface SecurityStateListener{
		void onVerified();
		void onLogout();
	}
}
