/*
 * Lists saved accounts for login, with a manage mode for deleting them. render wires the "other
 * login", manage and finish buttons, copies the saved entries into a new list and builds the
 * adapter. In normal mode tapping a row calls onUserSelected. In edit mode tapping a row's action
 * area opens a confirm dialog, and confirming removes the record from the adapter and calls
 * onUserDeleted. The shared editing flag decides which mode each row binds: applyEditMode flips
 * it, swaps the buttons, resizes the list and asks the adapter to rebind all rows.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountRecordUtils;
import com.netease.mpay.view.widget.ListLayoutHelper;
import com.netease.mpay.widget.AdapterBuilder;
import com.netease.mpay.widget.ItemAdapter;
import com.netease.mpay.widget.PressEffectTouchListener;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

public class UserListLoginView2 extends SubView {

    private ListView userListView;
    private ShadowLayout listShadow;
    private ItemAdapter userAdapter;
    private View otherLoginView;
    private View manageView;
    private View finishView;
    /**
     * Filled in render; initUserList and updateListLayout read its size, so both need render to
     * have set it.
     */
    private List users;
    /**
     * Starts false, so the first bind uses login mode.
     */
    private boolean editing = false;

    public UserListLoginView2(Activity activity,
                                     LoginUserView.UserListData values,
                                     LoginUserView.LoginUserCallback listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user2),
                values, listener);
    }

    /**
     * True only when data and its userInfo are non-null and the entries list has at least one
     * element.
     */
    private boolean hasUsers() {
        if (null != data && null != ((LoginUserView.UserListData) data).userInfo &&
                ((LoginUserView.UserListData) data).userInfo.entries.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 用户列表
     */
    private void initUserList() {
        userListView = (ListView) rootView.findViewById(R.id.netease_mpay__user_list2);
        listShadow = (ShadowLayout) rootView.findViewById(R.id.netease_mpay__user_list_shadow);
        listShadow.setShadowRadius(activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius));
        // The list is sized before the adapter is built.
        updateListLayout();
        userAdapter = new AdapterBuilder(activity, userListView,
                users, R.layout.netease_mpay__login_user_item_content2, new ItemAdapter.ItemBinder() {
            @Override
            public void bindItem(View view, Object item, int position) {
                bindUser(view, (AccountRecord) item, position);
            }

            // A new UserItemHolder is made on every bind and reads the current editing flag, so
            // notifyDataSetChanged is enough to switch every row's mode.
            @SuppressWarnings("unused")
            public void bindUser(View view, final AccountRecord record, int position) {
                // A null record leaves the row view unbound.
                if (record == null) {
                    return;
                }

                UserItemHolder holder = new UserItemHolder(view, record);
                holder.bindActions(position, isEditing(UserListLoginView2.this));
            }

        }).build();
    }

    private void updateListLayout() {
        // The height factor rises from 2.5 to 3.5 in edit mode, so the list is resized whenever
        // the mode changes.
        ListLayoutHelper.adjustListLayout(activity, listShadow, userListView, users.size(),
                                          R.dimen.netease_mpay__login_user_item_content_height, R.dimen.netease_mpay__space_5,
                                          editing ? 3.5 : 2.5);
    }

    @Override
    public void render() {
        // With null data nothing is wired; users stays null and no adapter is built.
        if (data == null) {
            return;
        }
        otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The "other login" entry shows only when the data asks for it.
        if (((LoginUserView.UserListData) data).showLoginWithOther) {
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnTouchListener(new PressEffectTouchListener());
            otherLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    ((LoginUserView.LoginUserCallback) listener).onLoginWithOther();
                }
            }.toListener());
        } else {
            otherLoginView.setVisibility(View.GONE);
        }
        manageView = rootView.findViewById(R.id.netease_mpay__user_list_manage);
        // Manage enters edit mode and finish leaves it; applyEditMode swaps which of the two is
        // visible.
        ViewUtils.prepareClickable(manageView).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                setEditMode(UserListLoginView2.this, true);
            }
        }.toListener());
        finishView = rootView.findViewById(R.id.netease_mpay__user_list_finish);
        ViewUtils.prepareClickable(finishView).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                setEditMode(UserListLoginView2.this, false);
            }
        }.toListener());

        // A new list filled from the entries, so the adapter works on this copy rather than on
        // userInfo.entries itself.
        users = new ArrayList();
        fillUsers(users);
        initUserList();
    }

    @SuppressWarnings("unchecked")
    private void fillUsers(List users) {
        if (hasUsers()) {
            users.addAll(((LoginUserView.UserListData) data).userInfo.entries);
        }
    }

    /**
     * Static entry point used by the anonymous button listeners.
     */
    public static void setEditMode(UserListLoginView2 view, boolean editing) {
        view.applyEditMode(editing);
    }

    private void applyEditMode(boolean editing) {
        // Returns early when the mode is unchanged, so repeated taps do not rebind the list.
        if (editing == this.editing) {
            return;
        }
        this.editing = editing;
        manageView.setVisibility(editing ? View.GONE : View.VISIBLE);
        finishView.setVisibility(editing ? View.VISIBLE : View.GONE);
        // The "other login" view is toggled only if it was shown in the first place; otherwise it
        // stays hidden in both modes.
        if (((LoginUserView.UserListData) data).showLoginWithOther) {
            otherLoginView.setVisibility(editing ? View.GONE : View.VISIBLE);
        }
        // Resize and rebind happen only after initUserList has built the adapter.
        if (null != userAdapter) {
            updateListLayout();
            userAdapter.notifyDataSetChanged();
        }
    }

    public static boolean isEditing(UserListLoginView2 view) {
        return view.editing;
    }

    public static ItemAdapter getUserAdapter(UserListLoginView2 view) {
        return view.userAdapter;
    }

    /**
     * Binds one row: views, record data, and the actions for the current mode.
     */
    public class UserItemHolder {
        View itemView;
        ImageView avatar;
        TextView nameText;
        View mobileInfoView;
        TextView mobileInfoText;
        View actionView;
        View loginView;
        TextView loginTimeText;
        View deleteIcon;
        ImageView deletionIcon;
        AccountRecord record;

        public UserItemHolder(View view, final AccountRecord record) {
            this.bindViews(view);
            this.bindRecord(record);
        }

        private void bindViews(View view) {
            this.itemView = view;
            avatar = (ImageView) view.findViewById(R.id.netease_mpay__login_user_avatar);
            nameText = (TextView) view.findViewById(R.id.netease_mpay__login_username);
            mobileInfoView = view.findViewById(R.id.netease_mpay__login_mobile_info);
            // The mobile text and login time are looked up inside their container views, not
            // directly on the row.
            mobileInfoText = (TextView) mobileInfoView.findViewById(R.id.netease_mpay__login_mobile_info_text);
            actionView = view.findViewById(R.id.netease_mpay__user_action);
            loginView = view.findViewById(R.id.netease_mpay__view_user_login);
            loginTimeText = (TextView) loginView.findViewById(R.id.netease_mpay__login_time);
            deleteIcon = view.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionIcon = (ImageView) view.findViewById(R.id.netease_mpay__login_account_deletion);
        }

        private void bindRecord(AccountRecord record) {
            this.record = record;
            ((LoginUserView.LoginUserCallback) listener).loadAvatar(avatar, record.iconType);
            nameText.setText(record.username);
            // An empty mobile hides the mobile line; linked records get a fixed suffix after the
            // number.
            if (TextUtils.isEmpty(record.mobile)) {
                mobileInfoView.setVisibility(View.GONE);
            } else {
                mobileInfoView.setVisibility(View.VISIBLE);
                String mobileInfo = record.mobile;
                if (AccountRecordUtils.isLinked(record)) {
                    mobileInfo = com.netease.ntunisdk.ngplugin.common.StringBuildHelper.concat(mobileInfo, "（关联登录）");
                }
                mobileInfoText.setText(mobileInfo);
            }
            // This icon follows record.deletable and is separate from deleteIcon, which only edit
            // mode shows.
            deletionIcon.setVisibility(record.deletable ? View.VISIBLE : View.GONE);
        }

        public void bindActions(int position, boolean editing) {
            // Listeners set in the other mode are not removed; the view used in the other mode is
            // marked non-clickable instead.
            if (editing) {
                loginView.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);

                ViewUtils.setBackground(itemView, R.drawable.netease_mpay__img_userlist_cell);
                itemView.setClickable(false);
                // In edit mode only the action area reacts, and it opens the delete confirmation
                // for this row's record.
                actionView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        onDeleteClicked(UserItemHolder.this);
                    }
                }.toListener());
            } else {
                loginView.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);

                // An empty last-login time hides the line instead of showing a blank value.
                String lastLoginTime = this.record.getLastLoginTime(activity);
                if (TextUtils.isEmpty(lastLoginTime)) {
                    loginTimeText.setVisibility(View.GONE);
                } else {
                    loginTimeText.setText(ResourceUtils.getString(activity, R.string.netease_mpay__last_login_time2, lastLoginTime));
                    loginTimeText.setVisibility(View.VISIBLE);
                }

                ViewUtils.setBackground(itemView, R.drawable.netease_mpay__userlist_cell);
                actionView.setClickable(false);
                itemView.setOnTouchListener(new PressEffectTouchListener());
                // In login mode a tap on the whole row passes this row's record to onUserSelected.
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        ((LoginUserView.LoginUserCallback) listener).onUserSelected(record);
                    }
                }.toListener());
            }
        }

        private void showDeleteDialog() {
            ((LoginUserView.LoginUserCallback) listener).showConfirmDialog(
                    ResourceUtils.getString(activity, R.string.netease_mpay__warnning_delete_user),
                    ResourceUtils.getString(activity, R.string.netease_mpay__confirm_delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The record is removed from the adapter before the listener is told
                            // about the deletion, and both steps use the same record.
                            UserListLoginView2.getUserAdapter(UserListLoginView2.this).remove(UserItemHolder.this.record);
                            ((LoginUserView.LoginUserCallback) listener).onUserDeleted(UserItemHolder.this.record);
                        }
                    }, ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing, so the row and record stay as they were.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, true);
        }

        /**
         * Receives the holder to act on; the action-area click passes the holder itself.
         */
        public void onDeleteClicked(UserItemHolder holder) {
            holder.showDeleteDialog();
        }
    }
}
