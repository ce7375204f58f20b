/*
 * Handles the outcome of OnePassLoginTask for the index page. A related-account result opens the
 * mobile related login page, success submits the login through the owner, and an error toasts and
 * returns the index to its first page.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.RelatedLoginArgs;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.LoginResponseC;
import com.netease.mpay.server.response.RelatedLoginResult;
import com.netease.mpay.task.OnePassLoginTask;
import com.netease.mpay.task.core.TaskCallback;

class RelatedLoginCallback2 implements OnePassLoginTask.OnePassCallback {

    final LoginViewListener listener;

    public RelatedLoginCallback2(LoginViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRelatedResult(RelatedLoginResult result) {
        // The verify token is wrapped in a LoginResponseC with both flags true. It is then packed
        // with the mobile and related account fields into RelatedLoginArgs in LOGIN mode.
        LoginResponseC response = new LoginResponseC(result.verifyToken, true, true);
        ActivityLauncher.launch(
                listener.owner.activity,
                ActivityLauncher.ActivityName.MobileRelatedLoginActivity,
                new RelatedLoginArgs(new LoginArgs(listener.owner.getLoginIntentData().getChildIntentData(), result.mobile,
                        null, LoginArgs.Mode.LOGIN, response), result.relatedAccountId, result.relatedAccountName, result.relatedAccountInfo), null,
                Integer.valueOf(1));
    }

    @Override
    public void onSuccess(String idcard, LoginResponse loginInfo) {
        // The first value, named idcard, is passed to submitRequest as the account.
        listener.owner.submitRequest(idcard, loginInfo);
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
        listener.owner.showToast(errorMsg);
        // After an error, the index goes back to its first page.
        listener.owner.getAccountIndex().showFirstPage();
    }
}
