/*
 * Receives the result of the related-mobiles query for an account typed on the URS login form.
 * When exactly one mobile is listed, it is selected automatically through the phone listener. Any
 * other count, zero or several, shows the no-bound-phone toast, so the user never picks from a
 * list here. A failure goes to the login activity's shared error handling.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.server.response.urslogin.UrsRelatedMobilesResponse;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.subview.UrsLoginFormView;

class EmailRelatedMobileCallback implements TaskCallback {
    final UrsLoginListener listener;
    final UrsLoginFormView.PhoneSelectListener phoneListener;
    final String account;

    public EmailRelatedMobileCallback(UrsLoginListener listener, UrsLoginFormView.PhoneSelectListener phoneListener, String account) {
        this.listener = listener;
        this.phoneListener = phoneListener;
        this.account = account;
    }

    public void onRelatedMobilesLoaded(UrsRelatedMobilesResponse response) {
        // For example, one mobile goes straight to onPhoneSelected with the typed account, while
        // two mobiles give the same toast as none.
        if (response.mobiles.size() == 1) {
            phoneListener.onPhoneSelected((EmailRelatedMobile) response.mobiles.get(0), account);
        } else {
            UrsLoginActivity.showNoPhoneBound(listener.loginActivity, ResourceUtils.getString(listener.loginActivity.activity, R.string.netease_mpay__urs_login_no_bind_phone));
        }
    }

    @Override
    public void onSuccess(Object userData) {
        // The cast expects the task to deliver a UrsRelatedMobilesResponse; any other type throws
        // ClassCastException here.
        onRelatedMobilesLoaded((UrsRelatedMobilesResponse) userData);
    }

    @Override
    public void onFailure(TaskError error, String message) {
        listener.loginActivity.handleLogoutError(error, message, null);
    }
}
