/*
 * Handles the prefetch result when the user retries one-pass login from the index page. If the
 * number's carrier type has a protocol link, the already shown index gets the one-pass option.
 * Otherwise a toast asks the user to switch to another login method.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.task.ApiPrefetchMobileTask;

class OnePassLoginCallback implements ApiPrefetchMobileTask.ResultCallback2 {

    final LoginViewListener listener;

    public OnePassLoginCallback(LoginViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String mobile, String ispType) {
        // The success flag is ignored: only a non-empty mobile and carrier type count, and every
        // other case falls through to the toast.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(ispType)) {
            CommonConfig.ProtocolLink protocolLink = listener.owner.getCommonConfig().getOnePassLink(ispType);
            if (protocolLink != null) {
                listener.owner.getAccountIndex().showOnePass(mobile, protocolLink.title, protocolLink.url, listener.owner.getUserConfig().agreementState);
                return;
            }
        }
        listener.owner.showToast(ResourceUtils.getString(listener.owner.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
    }
}
