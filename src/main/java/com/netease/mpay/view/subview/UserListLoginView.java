/*
 * Shows the remembered account most likely to be used and a login button for it. When several
 * accounts exist and the view is not locked, it also offers a popup list for switching accounts.
 * render builds a UserItemHolder for the selected account in the main slot, plus a ListPopup whose
 * rows are bound with their own holders. The main holder is the shared state: a row click writes
 * its account into it, the login button reads its account, and dismissing the popup refreshes it.
 * updatePopup, reached through setPopupShown, opens or closes the popup, and hide dismisses it
 * before the view goes away.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.login.activity.AbstractLoginActivity;
import com.netease.mpay.storage.module.AccountConfig;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.widget.ListPopup;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

public class UserListLoginView extends SubView<UserListLoginView.LoginParams, UserListLoginView.UserListListener> {
    /**
     * Bundles the preselected account, the account list, the panel title and the locked flag;
     * locked hides both the other-login option and the account switcher.
     */
    public abstract static class LoginParams {
        AccountRecord account;
        public AccountConfig accountConfig;
        String title;
        boolean locked;

        public LoginParams(AccountRecord account, AccountConfig accountConfig, String title, boolean locked) {
            this.account = account;
            this.accountConfig = accountConfig;
            this.title = title;
            this.locked = locked;
        }
    }

    public interface UserListListener extends SubViewListener {
        void onRender(View view);

        void onLoginWithOther();

        void onLogin(AccountRecord accountRecord);

        void loadAvatar(ImageView avatarView, int avatar);
    }

    /**
     * Pairs an account with whether its uid matches the main account name, which decides the
     * regular tag in the popup.
     */
    public static class UserEntry {
        AccountRecord account;
        boolean regular;

        public UserEntry(AccountRecord accountRecord, boolean isMainAccount) {
            account = accountRecord;
            regular = isMainAccount;
        }
    }

    private ListPopup<UserEntry> userPopup;
    private boolean popupShowing = false;
    private TextView scancodeTitle;

    /**
     * Binds one account row layout and, as an inner class, uses the outer view's activity and
     * listener. The same class fills the main slot and every popup row.
     */
    public class UserItemHolder {
        AccountRecord account;
        boolean regular;
        boolean highlight;
        View regularTag;
        ImageView avatarView;
        TextView nameView;
        View loginTimeView;
        ImageView loginTimeLogo;
        TextView loginTimeText;
        View listIcon;
        View deleteIcon;
        ImageView deletionIcon;

        public UserItemHolder(View _rootView, AccountRecord accountRecord, boolean isNormal, boolean isHighlight) {
            regular = isNormal;
            highlight = isHighlight;
            regularTag = _rootView.findViewById(R.id.netease_mpay__tag_regular_user);
            View content = _rootView.findViewById(R.id.netease_mpay__login_user_item_content);
            avatarView = (ImageView) content.findViewById(R.id.netease_mpay__login_user_avatar);
            // Regular or highlighted rows use the name view that leaves room for the tag and plain
            // rows use the other one. The unused variant is hidden so only one name shows.
            if (isNormal || isHighlight) {
                nameView = (TextView) content.findViewById(R.id.netease_mpay__login_username_with_tag);
                content.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            } else {
                nameView = (TextView) content.findViewById(R.id.netease_mpay__login_username);
                content.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            }
            nameView.setVisibility(View.VISIBLE);
            loginTimeView = content.findViewById(R.id.netease_mpay__login_time);
            loginTimeLogo = (ImageView)loginTimeView.findViewById(R.id.netease_mpay__login_time_logo);
            loginTimeText = (TextView) loginTimeView.findViewById(R.id.netease_mpay__login_time_text);
            listIcon = content.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = content.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionIcon = (ImageView)content.findViewById(R.id.netease_mpay__login_account_deletion);
            // Binding happens in the constructor, so the row shows its account as soon as the
            // holder exists.
            setAccount(accountRecord, isNormal);
        }

        /**
         * Swapping the account and redrawing in one call is how a popup selection changes the main
         * slot.
         */
        public void setAccount(AccountRecord account, boolean isNormal) {
            this.account = account;
            regular = isNormal;
            refresh();
        }

        public void refresh() {
            regularTag.setVisibility(regular ? View.VISIBLE : View.GONE);
            nameView.setText(account.username);
            loginTimeLogo.setImageDrawable(ResourceUtils.getDrawable(R.drawable.netease_mpay__img_icon_logintime));
            String loginTime = account.getLastLoginTime(activity);
            // An account without a last-login time hides the whole time line instead of showing an
            // empty label.
            if (TextUtils.isEmpty(loginTime)) {
                loginTimeView.setVisibility(View.GONE);
            } else {
                loginTimeText.setText(ResourceUtils.getString(activity, R.string.netease_mpay__last_login_time, loginTime));
                loginTimeView.setVisibility(View.VISIBLE);
            }
            // The holder only hands over the view and the icon type; the listener does the loading.
            listener.loadAvatar(avatarView, account.iconType);
            // The deletion marker appears only for accounts flagged as in deletion.
            deletionIcon.setVisibility(account.inDeletion ? View.VISIBLE : View.GONE);
        }

        /**
         * Shows the dropdown indicator in place of the delete icon; it is used only when switching
         * is allowed.
         */
        public void showListIcon() {
            listIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        public AccountRecord getAccount() {
            return account;
        }
    }

    private UserItemHolder userItem;

    public UserListLoginView(Activity activity, LoginParams data, UserListListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), data, listener);
        scancodeTitle = rootView.findViewById(R.id.netease_mpay__login_scancode_title);
        otherLoginView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        qrcodeCheckbox = rootView.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);
    }

    private View otherLoginView;
    private View qrcodeCheckbox;

    @Override
    public void render() {
        scancodeTitle.setText(data.title);
        listener.onRender(rootView);

        // A missing or locked configuration removes the option to log in with another account.
        if (null == data || data.locked) {
            otherLoginView.setVisibility(View.GONE);
        } else {
            otherLoginView.setVisibility(View.VISIBLE);
            otherLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onLoginWithOther();
                }
            }.build());
        }

        // When the QR-code checkbox is visible, the title gets fixed top and bottom margins from
        // dimension resources; otherwise its layout is left unchanged.
        if (qrcodeCheckbox.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scancodeTitle.getLayoutParams();
            params.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_15);
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_6);
            scancodeTitle.setLayoutParams(params);
        }

        ArrayList<AccountRecord> entries = new ArrayList<>();
        // Accounts are copied only when the configuration has some; with none, the rest of render
        // is skipped and no holder or popup is created.
        if (null != data && AbstractLoginActivity.hasAccounts(data.accountConfig)) {
            entries.addAll(data.accountConfig.entries);
        }

        if (entries.size() > 0) {
            // The preselected account wins; without one the first stored entry is used, so entries
            // [A, B] with no preselected account select A.
            AccountRecord accountRecord = data.account;
            if (null == accountRecord) {
                accountRecord = entries.get(0);
            }

            AccountConfig accountConfig = data.accountConfig;
            // The main account name is compared with uids, so an account is marked regular when
            // its uid equals that name.
            String mainAccountName = accountConfig != null ? accountConfig.pickName() : "";

            View parentView = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The main slot is always highlighted, so it always uses the tagged name view.
            userItem = new UserItemHolder(parentView, accountRecord, TextUtils.equals(accountRecord.uid, mainAccountName), true);
            // Switching needs an unlocked view and at least two accounts; with one account the
            // slot is not clickable.
            if (!data.locked && entries.size() > 1) {
                userItem.showListIcon();
                parentView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (getUserPopup(UserListLoginView.this) != null) {
                            // Each click flips the popup between shown and hidden.
                            setPopupShown(UserListLoginView.this, !getUserPopup(UserListLoginView.this).isShowing());
                        }
                    }
                }.build());
            }

            rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The holder is read at click time, so the account chosen in the popup is the
                    // one that gets logged in.
                    listener.onLogin(getUserItem(UserListLoginView.this).getAccount());
                }
            }.build());

            // Rows list the accounts in stored order, each with its regular flag worked out from
            // the main account name.
            ArrayList<UserEntry> userEntries = new ArrayList<>();
            for (AccountRecord account : entries) {
                userEntries.add(new UserEntry(account, TextUtils.equals(mainAccountName, account.uid)));
            }
            final View anchorView = parentView;
            userPopup = new ListPopup<UserEntry>(userEntries, R.layout.netease_mpay__popup_user_list, R.id.netease_mpay__user_list,
                    R.layout.netease_mpay__login_user_list_item, R.dimen.netease_mpay__list_item_01_tall_height,
                    R.dimen.netease_mpay__line_05_height, 3, -1, anchorView,
                    R.dimen.netease_mpay__space_1, R.dimen.netease_mpay__space_0, R.id.netease_mpay__user_list_shadow) {
                @Override
                public void onDismiss() {
                    // Any dismissal resets the shown state and redraws the main slot from its
                    // current account.
                    setPopupShown(UserListLoginView.this, false);
                    if (getUserItem(UserListLoginView.this) != null) {
                        getUserItem(UserListLoginView.this).refresh();
                    }
                }

                @Override
                public void bindItem(View rowView, final UserEntry entry, int position) {
                    // A null entry leaves its row unbound.
                    if (entry == null) {
                        return;
                    }

                    View userItemView = rowView.findViewById(R.id.netease_mpay__login_user_item);
                    View addView = rowView.findViewById(R.id.netease_mpay__login_user_item_add);

                    AccountRecord inUse = UserListLoginView.getUserItem(UserListLoginView.this).getAccount();
                    // A row is highlighted when its uid matches the account in the main slot. The
                    // holder is not kept, because binding already happens in its constructor.
                    new UserItemHolder(userItemView, entry.account, entry.regular, inUse != null && TextUtils.equals(inUse.uid, entry.account.uid));
                    // The row layout holds both an account item and an add entry, so each row is
                    // reset to show the account and hide the add entry.
                    addView.setVisibility(View.GONE);
                    userItemView.setVisibility(View.VISIBLE);
                    rowView.setEnabled(true);
                    rowView.setClickable(true);
                    rowView.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Choosing a row moves its account into the main slot, then closes the
                            // popup.
                            getUserItem(UserListLoginView.this).setAccount(entry.account, entry.regular);
                            setPopupShown(UserListLoginView.this, false);
                        }
                    }.build());
                }
            };
        }
    }

    @Override
    public void show() {
        popupShowing = false;
        super.show();
    }

    public static void setPopupShown(UserListLoginView view, boolean shown) {
        view.updatePopup(shown);
    }

    /**
     * Does nothing before render has built a popup, and acts only when the requested state differs
     * from the current one, so repeated calls have no effect.
     */
    private void updatePopup(boolean shown) {
        if (userPopup == null) {
            return;
        }

        if (shown) {
            if (!userPopup.isShowing()) {
                userPopup.show(activity, new ListPopup.OnShowListener() {
                    @Override
                    public void onShow() {
                    }
                });
            }
        } else {
            if (userPopup.isShowing()) {
                userPopup.dismiss();
            }
        }
    }

    @Override
    public void hide() {
        // The popup is dismissed here so that it closes together with the view.
        if (userPopup != null) {
            userPopup.dismiss();
        }
        popupShowing = true;
        super.hide();
    }

    /**
     * Both getters return null until render has found at least one account.
     */
    public static ListPopup<UserEntry> getUserPopup(UserListLoginView view) {
        return view.userPopup;
    }

    public static UserItemHolder getUserItem(UserListLoginView view) {
        return view.userItem;
    }
}
