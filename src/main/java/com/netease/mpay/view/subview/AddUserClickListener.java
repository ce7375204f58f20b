/*
 * Click handler for the add-account row of the user list popup. It closes the list, then asks the
 * login callback to start a login with another account.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class AddUserClickListener extends SafeClickListener {
    final UserListAdapter adapter;

    public AddUserClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSafeClick(View v) {
        LoginUserView.setUserListShown(adapter.loginView, false);
        ((LoginUserView.LoginUserCallback) adapter.loginView.listener).onLoginWithOther();
    }
}
