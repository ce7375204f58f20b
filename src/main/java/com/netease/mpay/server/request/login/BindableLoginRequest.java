/*
 * Base for login requests that can carry a binding: addParams fills the shared parameter list, and
 * each subclass adds its own fields through appendExtraParams.
 */
package com.netease.mpay.server.request.login;

import java.util.ArrayList;

import com.netease.mpay.widget.net.NameValuePair;

public abstract class BindableLoginRequest extends LoginRequest {

	public BindableLoginRequest(String serviceType, String bundleId) {
		super(serviceType, bundleId);
	}

	public BindableLoginRequest(int method, String url) {
		super(method, url);
	}

	@Override
	public void addParams(ArrayList<NameValuePair> params) {
		// With no bindInfo, both bind fields are left out; the subclass fields are appended after
		// them either way.
		if (null != bindInfo) {
			params.add(new NameValuePair("bind_user_id", bindInfo.userId));
			params.add(new NameValuePair("bind_token", bindInfo.bindToken));
		}
		appendExtraParams(params);
	}
	
	public abstract void appendExtraParams(ArrayList<NameValuePair> params);
}
