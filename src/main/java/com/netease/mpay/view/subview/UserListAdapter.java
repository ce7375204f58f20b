/*
 * Adapts the user list popup to account rows and tracks an edit mode. Normally each account row
 * selects its account, and the trailing placeholder row offers add and delete actions. In edit
 * mode, rows stop responding to taps and show delete icons, and the popup cannot be dismissed
 * until the footer ends editing. Rows compare themselves with the view's top row to set the
 * editable flag, which the delete flow uses to choose a new current account.
 */
package com.netease.mpay.view.subview;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.widget.ListPopup;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

class UserListAdapter extends ListPopup {
    final LoginUserView loginView;
    /**
     * Read while rows bind; applyEditMode sets it even when the view has no popup.
     */
    boolean editing = false;

    public UserListAdapter(
            LoginUserView loginView,
            ArrayList data,
            int popupContentRc,
            int listRid,
            int itemRc,
            int itemHeightRid,
            int itemDividerHeightRid,
            int minColumns,
            int defaultSelectedPosition,
            Header listHeader,
            Footer listFooter,
            View anchorView,
            int offsetXRid,
            int offsetYRid,
            int outsideClickExclusiveRid
    ) {
        super(data, popupContentRc, listRid, itemRc, itemHeightRid, itemDividerHeightRid, minColumns, defaultSelectedPosition, listHeader, listFooter, anchorView, offsetXRid, offsetYRid, outsideClickExclusiveRid);
        this.loginView = loginView;
    }

    @Override
    public void bindItem(View itemRoot, Object item, final int position) {
        bindUserItem(itemRoot, (LoginUserView.UserEntry) item, position);
    }

    @Override
    public void bindFooter(View footerRoot) {
        footerRoot.setOnClickListener(new FooterClickListener(this).build());
    }

    public static void setEditMode(UserListAdapter adapter, boolean edit) {
        adapter.applyEditMode(edit);
    }

    /**
     * Entering edit mode calls refreshList and blocks dismissal, so the list stays open while
     * deleting. Leaving edit mode calls appendItem with a fresh placeholder entry and allows
     * dismissal again.
     */
    private void applyEditMode(boolean edit) {
        if (LoginUserView.getUserListPopup(loginView) != null) {
            if (edit) {
                LoginUserView.getUserListPopup(loginView).refreshList(loginView.activity, edit);
            } else {
                LoginUserView.getUserListPopup(loginView).appendItem(loginView.activity, new LoginUserView.UserEntry(), edit);
            }
            LoginUserView.getUserListPopup(loginView).setDismissible(!edit);
        }
        editing = edit;
    }

    @Override
    public void onDismiss() {
        // Dismissal ends edit mode and restores the login content that was hidden while the list
        // was open. It then rebinds the top row from its current account.
        applyEditMode(false);
        LoginUserView.setUserListShown(loginView, false);
        if (LoginUserView.getUserItem(loginView) != null) {
            LoginUserView.getUserItem(loginView).bindData();
        }
    }

    public void bindUserItem(View itemRoot, LoginUserView.UserEntry entry, final int position) {
        if (entry == null) {
            return;
        }
        View userItem = itemRoot.findViewById(R.id.netease_mpay__login_user_item);
        View userItemAdd = itemRoot.findViewById(R.id.netease_mpay__login_user_item_add);

        // The placeholder becomes the add/delete row only outside edit mode. Its taps go to the
        // add and delete targets, so the row itself is made unclickable.
        if (entry.isPlaceholder() && !editing) {
            userItem.setVisibility(View.GONE);
            userItemAdd.setVisibility(View.VISIBLE);
            SafeClickListener addListener = new AddUserClickListener(UserListAdapter.this).build();
            SafeClickListener editListener = new EditUserClickListener(UserListAdapter.this).build();
            userItemAdd.findViewById(R.id.netease_mpay__add_user).setOnClickListener(addListener);
            userItemAdd.findViewById(R.id.netease_mpay__add_user_icon).setOnClickListener(addListener);
            userItemAdd.findViewById(R.id.netease_mpay__add_user_text).setOnClickListener(addListener);
            userItemAdd.findViewById(R.id.netease_mpay__delete_user).setOnClickListener(editListener);
            userItemAdd.findViewById(R.id.netease_mpay__delete_user_icon).setOnClickListener(editListener);
            userItemAdd.findViewById(R.id.netease_mpay__delete_user_text).setOnClickListener(editListener);
            itemRoot.setClickable(false);
            itemRoot.setOnClickListener(null);
        } else {
            // editable is true only for the row whose uid matches the account in the top row;
            // deleting that row moves the top row to list item 0.
            AccountRecord currentUser = LoginUserView.getUserItem(loginView).getUser();
            AccountRecord user = entry.user;
            LoginUserView.UserItemHolder itemHolder = loginView.new UserItemHolder(userItem, user, entry.selected,
                    currentUser != null && TextUtils.equals(currentUser.uid, user.uid));
            // Delete icons appear only while editing, bound to this row's position.
            itemHolder.bindDeleteButton(position, editing);
            userItemAdd.setVisibility(View.GONE);
            userItem.setVisibility(View.VISIBLE);
            // While editing, rows are disabled, so a tap cannot select an account in the middle of
            // a deletion.
            if (editing) {
                itemRoot.setEnabled(false);
                itemRoot.setClickable(false);
                itemRoot.setOnClickListener(null);
            } else {
                itemRoot.setEnabled(true);
                itemRoot.setClickable(true);
                SafeClickListener selectListener = new SelectUserClickListener(UserListAdapter.this, entry).build();
                itemRoot.setOnClickListener(selectListener);
            }
        }
    }
}
