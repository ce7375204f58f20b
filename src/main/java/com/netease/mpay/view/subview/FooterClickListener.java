/*
 * Click handler for the user list popup footer. It takes the adapter out of edit mode, which makes
 * the popup dismissible again.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class FooterClickListener extends SafeClickListener {
    final UserListAdapter adapter;

    public FooterClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSafeClick(View v) {
        UserListAdapter.setEditMode(adapter, false);
    }
}
