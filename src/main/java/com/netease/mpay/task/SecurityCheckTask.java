/*
 * Sends one key-value pair with device info in a SecurityCheckRequest under the current session.
 * The constructor's requireSession call supplies the session id. The response is cast to Void, so
 * callers receive no data.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ApiException;
import com.netease.mpay.server.request.login.SecurityCheckRequest;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;

public class SecurityCheckTask extends Task {
	private String securityKey;
	private String securityValue;
	public SecurityCheckTask(Activity activity, String gameId, String loginFrom, String key, String value, TaskCallback listener){
		super(activity, gameId, loginFrom, listener);
		this.securityKey = key;
		this.securityValue = value;
		requireSession();
	}

	@Override
	public Void execute(final Task.TaskContext context) throws ApiException {
		return (Void) new ApiClient(activity, appId, channel)
				.execute(new SecurityCheckRequest(context.getSession().id, securityKey, securityValue, context.storage.getDeviceStore().getDeviceInfo(activity)));
	}

}
