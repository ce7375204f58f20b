/*
 * Handles a tap on a popup row's delete icon by asking the login callback to show a cancellable
 * confirmation dialog. The dialog is wired to OK and cancel listeners that receive this object.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.SafeClickListener;

class ConfirmDeleteClickListener extends SafeClickListener {
    final LoginUserView.UserItemHolder holder;
    final LoginUserView owner;
    /**
     * The row's index in the popup list at bind time. The OK listener removes exactly this index,
     * so it has to still match the list when deletion is confirmed.
     */
    final int position;

    public ConfirmDeleteClickListener(LoginUserView.UserItemHolder holder, LoginUserView owner, int position) {
        this.holder = holder;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onSafeClick(View v) {
        ((LoginUserView.LoginUserCallback) owner.listener).showConfirmDialog(
                ResourceUtils.getString(owner.activity, R.string.netease_mpay__warnning_delete_user),
                ResourceUtils.getString(owner.activity, R.string.netease_mpay__confirm_delete),
                new ConfirmDeleteOkListener(this),
                ResourceUtils.getString(owner.activity, R.string.netease_mpay__cancel),
                new ConfirmDeleteCancelListener(this),
                true);
    }
}
