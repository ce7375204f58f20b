/*
 * Row click handler in the user list popup. It puts the row's account and selected flag into the
 * top account row, which the login button reads, then closes the list.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class SelectUserClickListener extends SafeClickListener {
    final UserListAdapter adapter;
    final LoginUserView.UserEntry entry;

    public SelectUserClickListener(UserListAdapter adapter, LoginUserView.UserEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onSafeClick(View v) {
        LoginUserView.UserItemHolder holder = LoginUserView.getUserItem(adapter.loginView);
        holder.setUser(this.entry.user, this.entry.selected);
        LoginUserView.setUserListShown(adapter.loginView, false);
    }
}
