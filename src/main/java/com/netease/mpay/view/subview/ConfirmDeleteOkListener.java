/*
 * Runs when deletion is confirmed. It removes the row from the user list popup, moves the top
 * account row to another account if the removed row held the current one, tears the popup down
 * once it is empty, and reports the removed account to the callback.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

import com.netease.mpay.view.widget.ListPopup;

class ConfirmDeleteOkListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteClickListener parent;

    public ConfirmDeleteOkListener(ConfirmDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginUserView owner = parent.owner;
        if (LoginUserView.getUserListPopup(owner) == null) {
            return;
        }
        ListPopup popup = LoginUserView.getUserListPopup(owner);
        // removeItem returns the removed entry. A null result or the placeholder entry (null user)
        // ends here, without notifying the callback.
        LoginUserView.UserEntry removalEntry = (LoginUserView.UserEntry) popup.removeItem(owner.activity, parent.position);
        if (removalEntry == null || removalEntry.user == null) {
            return;
        }
        // 删除的是当前选中的账号时，改选列表第一项
        if (parent.holder.editable) {
            // Index 0 may hold an entry with a null user; the check below skips it and leaves the
            // top row as it was.
            LoginUserView.UserEntry first = (LoginUserView.UserEntry) LoginUserView.getUserListPopup(owner).getItem(0);
            if (first != null && first.user != null) {
                LoginUserView.getUserItem(owner).setUser(first.user, first.selected);
            }
        }
        // With no rows left, the popup is dismissed and both it and the top row are dropped from
        // the view. Later taps on the top row then find no popup and do nothing.
        if (LoginUserView.getUserListPopup(owner).getCount() <= 0) {
            LoginUserView.getUserListPopup(owner).dismiss();
            LoginUserView.setUserListPopup(owner, null);
            LoginUserView.setUserItem(owner, null);
        }
        ((LoginUserView.LoginUserCallback) owner.listener).onUserDeleted(removalEntry.user);
    }
}
