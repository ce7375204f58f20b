/*
 * Click handler for the delete action on the placeholder row. It switches the user list adapter
 * into edit mode, so rebound rows show delete icons.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class EditUserClickListener extends SafeClickListener {
    final UserListAdapter adapter;

    public EditUserClickListener(UserListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSafeClick(View v) {
        UserListAdapter.setEditMode(adapter, true);
    }
}
