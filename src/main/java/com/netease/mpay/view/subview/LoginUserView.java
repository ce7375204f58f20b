/*
 * Drives the saved-account login panel. render fills a top row with the preferred account and
 * wires a tap on that row to toggle a popup list of all saved accounts. It wires the login button
 * to report whatever account the top row shows, and optionally shows a login-with-other entry. The
 * popup and the top row holder are shared with this package's click listeners through static
 * accessors, which read and replace them during selection and deletion. While the popup is open
 * the panel content is hidden, and a flag set by hide() freezes that content visibility until
 * show().
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.widget.BasePopup;
import com.netease.mpay.view.widget.ListPopup;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class LoginUserView extends SubView {
    /**
     * Top row holder. It is null until render finds at least one account, and is cleared when the
     * last account is deleted.
     */
    private UserItemHolder userItem;
    /**
     * Popup listing every account plus one placeholder row. It is null until built and is cleared
     * when its last row is deleted.
     */
    private ListPopup userListPopup;

    /**
     * Set by hide and cleared by show; while it is set, updateContentVisibility changes nothing.
     */
    private boolean contentHidden = false;

    public LoginUserView(Activity activity, UserListData userListData, LoginUserCallback callback) {
        // The panel root is looked up in the activity, so the activity's layout must already be
        // set when this is constructed.
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user), userListData, callback);
    }

    @Override
    public void render() {
        // Without data nothing is bound, and any earlier bindings stay in place.
        if (data == null) {
            return;
        }

        View loginWithOther = rootView.findViewById(R.id.netease_mpay__login_with_other);
        if (data != null && ((UserListData) data).showLoginWithOther) {
            loginWithOther.setVisibility(View.VISIBLE);
            loginWithOther.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((LoginUserCallback) listener).onLoginWithOther();
                }
            }.build());
        } else {
            loginWithOther.setVisibility(View.GONE);
        }

        // Holds a copy of the config's entries. When there are none, the top row, login button and
        // popup are left unbound.
        ArrayList<AccountRecord> users = new ArrayList<>();
        collectUsers(users);

        // 绑定数据
        // 显示用户列表
        // 显示登录按钮

        if (users.size() > 0) {
            AccountRecord lastUser = ((UserListData) data).user;
            // With no preferred account, the first saved account is used.
            if (lastUser == null) {
                lastUser = users.get(0);
            }
            // The name picked from the config decides which account counts as last logged in. That
            // account gets the selected tag both in the top row and in the list.
            String serverLastLoginUsername = ((UserListData) data).userInfo != null ? ((UserListData) data).userInfo.pickName() : "";

            View userItemView = rootView.findViewById(R.id.netease_mpay__login_user_item);

            // The top row is always built editable, which selects the tagged username view. It
            // starts out showing the list icon rather than a delete icon.
            userItem = new UserItemHolder(userItemView, lastUser, TextUtils.equals(lastUser.uid, serverLastLoginUsername), true);
            userItem.showListIcon();

            userItemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // A tap on the top row toggles the list; with no popup the tap does nothing.
                    if (userListPopup != null) {
                        setUserListShown(LoginUserView.this, !userListPopup.isShowing());
                    }
                }
            }.build());

            View login = rootView.findViewById(R.id.netease_mpay__login);
            // Login reports the account the top row shows at tap time, so picking a row in the
            // list changes which account logs in.
            login.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((LoginUserCallback) listener).onUserSelected(userItem.getUser());
                }
            }.build());

            // userItem is assigned before the popup is built, because popup rows read the top
            // row's account when they bind.
            buildUserList(users, serverLastLoginUsername, userItemView);
        }
    }

    /**
     * These static entry points let the package's listeners reach the private show and hide logic.
     */
    public static void setUserListShown(LoginUserView view, boolean show) {
        view.showUserList(show);
    }

    public static void setContentVisible(LoginUserView view, boolean visible) {
        view.updateContentVisibility(visible);
    }

    /**
     * Showing hides the panel content, through the popup's on-show callback when the popup opens,
     * or directly when it is already open. Hiding dismisses an open popup and restores the
     * content. With no popup, both cases do nothing.
     */
    private void showUserList(boolean show) {
        if (userListPopup == null) {
            return;
        }
        if (show) {
            if (!userListPopup.isShowing()) {
                userListPopup.show(activity, new BasePopup.OnShowListener() {
                    @Override
                    public void onShow() {
                        setContentVisible(LoginUserView.this, false);
                    }
                });
            } else {
                updateContentVisibility(false);
            }
        } else {
            if (userListPopup.isShowing()) {
                userListPopup.dismiss();
            }
            updateContentVisibility(true);
        }
    }

    /**
     * true makes the content visible and false sets it to GONE. Nothing changes while the panel is
     * hidden; for example, after hide() a dismiss that passes true leaves the content as it was.
     */
    private void updateContentVisibility(boolean changeShow) {
        if (!contentHidden) {
            View content = rootView.findViewById(R.id.netease_mpay__login_with_user_content);
            content.setVisibility(changeShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when there is data, a config and at least one entry.
     */
    private boolean hasUsers() {
        return (data != null) && (((UserListData) data).userInfo != null) && (((UserListData) data).userInfo.entries.size() > 0);
    }

    private void collectUsers(List<AccountRecord> users) {
        if (hasUsers()) {
            users.addAll(((UserListData) data).userInfo.entries);
        }
    }

    private void buildUserList(List<AccountRecord> users, String serverLastLoginUsername, View anchorView) {
        // Builds one entry per account, marked selected when its uid equals the picked name,
        // followed by one placeholder entry that the adapter draws as the add/delete row. With two
        // accounts the list has three rows, and the placeholder sits at index 2.
        ArrayList<UserEntry> userListData = new ArrayList<>();
        for (AccountRecord user : users) {
            userListData.add(new UserEntry(user, TextUtils.equals(serverLastLoginUsername, user.uid)));
        }
        userListData.add(new UserEntry());
        // The numeric arguments 3 and -1 and the resource ids go to ListPopup as they stand; the
        // top row view serves as the popup's anchor.
        userListPopup = new UserListAdapter(
                this,
                userListData,
                R.layout.netease_mpay__popup_user_list,
                R.id.netease_mpay__user_list,
                R.layout.netease_mpay__login_user_list_item,
                R.dimen.netease_mpay__list_item_01_tall_height,
                R.dimen.netease_mpay__line_05_height,
                3,
                -1,
                new ListPopup.Header(R.dimen.netease_mpay__list_item_01_dwarf_height),
                new ListPopup.Footer(R.id.netease_mpay__footer_view, R.dimen.netease_mpay__list_item_01_dwarf_height, R.id.netease_mpay__footer_view_divider, R.dimen.netease_mpay__line_05_height),
                anchorView,
                R.dimen.netease_mpay__space_1,
                R.dimen.netease_mpay__space_0,
                R.id.netease_mpay__user_list_shadow
        );
    }

    @Override
    public void show() {
        // Clears the freeze before the base class shows the panel.
        contentHidden = false;
        super.show();
    }

    @Override
    public void hide() {
        // An open list is closed and the freeze is set before the base class hides the panel.
        if (userListPopup != null) {
            userListPopup.dismiss();
        }
        contentHidden = true;
        super.hide();
    }

    /**
     * Rebuilds from the current data. When there are accounts, the new top row and popup replace
     * the old ones.
     */
    public void reload() {
        render();
    }

    public static ListPopup getUserListPopup(LoginUserView view) {
        return view.userListPopup;
    }

    /**
     * Returns the value just stored, as an assignment expression does.
     */
    public static ListPopup setUserListPopup(LoginUserView view, ListPopup userListPopup) {
        return view.userListPopup = userListPopup;
    }

    public static UserItemHolder getUserItem(LoginUserView view) {
        return view.userItem;
    }

    public static UserItemHolder setUserItem(LoginUserView view, UserItemHolder item) {
        return view.userItem = item;
    }

    /**
     * Input for render: the preferred account (may be null), the config that holds all saved
     * accounts, and whether to offer login with another account.
     */
    public static class UserListData {
        AccountRecord user;
        AccountConfig userInfo;
        boolean showLoginWithOther;

        public UserListData(AccountRecord user, AccountConfig userInfo, boolean showLoginWithOther) {
            this.user = user;
            this.userInfo = userInfo;
            this.showLoginWithOther = showLoginWithOther;
        }
    }

    /**
     * One popup row. The no-argument form has a null user and is the placeholder that the adapter
     * draws as the add/delete row.
     */
    public static class UserEntry {
        AccountRecord user;
        /**
         * Marks the last-logged-in account and controls whether its tag shows.
         */
        boolean selected;

        public UserEntry() {
            this.user = null;
            this.selected = false;
        }

        public boolean isPlaceholder() {
            return user == null;
        }

        public UserEntry(AccountRecord user, boolean selected) {
            this.user = user;
            this.selected = selected;
        }
    }

    /**
     * Callbacks that the panel and its listeners invoke; the listener field is cast to this type
     * wherever it is used.
     */
    public interface LoginUserCallback extends SubViewListener {
        void onLoginWithOther();

        void loadAvatar(ImageView avatar, int gender);

        void showConfirmDialog(String message, String okText, DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener, boolean cancellable);

        void onUserSelected(AccountRecord user);

        void onUserDeleted(AccountRecord user);
    }

    /**
     * Binds one account row layout, used both for the top row and for each popup row. The views
     * are looked up once, and the account can be swapped later with setUser.
     */
    public class UserItemHolder {
        View regularTag;
        ImageView avatar;
        TextView username;
        View timeRow;
        ImageView timeLogo;
        TextView timeText;
        View listIcon;
        View deleteIcon;
        ImageView deleteTag;

        AccountRecord user;
        boolean selected;
        /**
         * Always true for the top row. For a popup row it marks the row of the account currently
         * in the top row, which the delete flow checks.
         */
        boolean editable;

        public UserItemHolder(View userItemView, AccountRecord record, boolean selected, boolean editable) {
            bindViews(userItemView, selected, editable);
            setUser(record, selected);
        }

        private void bindViews(View userItemView, boolean selected, boolean editable) {
            this.selected = selected;
            this.editable = editable;
            regularTag = userItemView.findViewById(R.id.netease_mpay__tag_regular_user);
            View userContent = userItemView.findViewById(R.id.netease_mpay__login_user_item_content);
            avatar = userContent.findViewById(R.id.netease_mpay__login_user_avatar);
            // A row that is selected or editable uses the tagged username view and hides the plain
            // one; otherwise it is the reverse. Exactly one of the two ends up visible.
            if (selected || editable) {
                username = userContent.findViewById(R.id.netease_mpay__login_username_with_tag);
                userContent.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            } else {
                username = userContent.findViewById(R.id.netease_mpay__login_username);
                userContent.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            }
            username.setVisibility(View.VISIBLE);
            timeRow = userContent.findViewById(R.id.netease_mpay__login_time);
            timeLogo = timeRow.findViewById(R.id.netease_mpay__login_time_logo);
            timeText = timeRow.findViewById(R.id.netease_mpay__login_time_text);
            listIcon = userContent.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = userContent.findViewById(R.id.netease_mpay__icon_delete_user);
            deleteTag = userContent.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        /**
         * Needs a non-null user. The tag shows only when selected, the login-time row is hidden
         * when the account returns no readable time, and the avatar is loaded through the callback
         * using the icon type.
         */
        public void bindData() {
            regularTag.setVisibility(selected ? View.VISIBLE : View.GONE);
            username.setText(user.displayName);
            timeLogo.setImageDrawable(ResourceUtils.getDrawable(R.drawable.netease_mpay__img_icon_logintime));
            String readableTime = user.getLastLoginTime(activity);
            if (TextUtils.isEmpty(readableTime)) {
                timeRow.setVisibility(View.GONE);
            } else {
                timeText.setText(ResourceUtils.getString(activity, R.string.netease_mpay__last_login_time, readableTime));
                timeRow.setVisibility(View.VISIBLE);
            }
            ((LoginUserCallback) listener).loadAvatar(avatar, user.iconType);
            deleteTag.setVisibility(user.inDeletion ? View.VISIBLE : View.GONE);
        }

        public void showListIcon() {
            listIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        /**
         * Popup rows hide the list icon. In edit mode the delete icon appears and opens the
         * confirmation for this index; otherwise it stays hidden.
         */
        public void bindDeleteButton(final int index, boolean canDelete) {
            listIcon.setVisibility(View.GONE);
            if (canDelete) {
                SafeClickListener cl = new ConfirmDeleteClickListener(this, LoginUserView.this, index).build();
                deleteIcon.setVisibility(View.VISIBLE);
                deleteIcon.setOnClickListener(cl);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Stores both values and rebinds at once, so bindData always sees the new account and its
         * selected flag.
         */
        public void setUser(AccountRecord user, boolean selected) {
            this.user = user;
            this.selected = selected;
            bindData();
        }

        public AccountRecord getUser() {
            return user;
        }
    }
}
