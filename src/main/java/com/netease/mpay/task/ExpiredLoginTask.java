/*
 * Refreshes an expired login by sending the stored account's uid and token in a
 * RefreshLoginRequest under the current session. The requireSession call in the constructor makes
 * context.getSession() available in execute.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.RefreshLoginRequest;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class ExpiredLoginTask extends Task {
	private final AccountRecord storedAccount;

	public ExpiredLoginTask(Activity activity, String appId, String channel, AccountRecord storedAccount, TaskCallback callback){
		super(activity, appId, channel, callback);
		this.storedAccount = storedAccount;
		requireSession();
	}

	@Override
	public final AlipayOrderResponse execute(TaskContext context) throws ApiException {
		String expiredAndLoginAgain = ResourceUtils.getString(activity, R.string.netease_mpay__err_login_expired_and_login_again);
		// A missing record, or an empty uid or token, fails before any network call with the
		// localized login-expired message.
		if (storedAccount == null || TextUtils.isEmpty(storedAccount.uid) || TextUtils.isEmpty(storedAccount.token)) {
			throw new ApiException.FixedCodeException(expiredAndLoginAgain);
		}
		return (AlipayOrderResponse)new ApiClient(activity, appId, channel).execute(new RefreshLoginRequest(context.getSession().id, storedAccount.uid, storedAccount.token, "2"));
	}

}
