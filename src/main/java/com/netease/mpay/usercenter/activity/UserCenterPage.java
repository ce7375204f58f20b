/*
 * Shows the logged-in account's user center and handles every way of leaving it. onCreate loads
 * the account for the intent's user type, and refreshData then rebuilds the layout through
 * initViews. It either shows cached entries or starts UserCenterDataTask, whose results come back
 * through onSuccess and onError because the page is its TaskCallback.
 * showEntries(UserCenterConfig, UserCenterUpdateItem) filters the entries and binds them to a
 * GridView, and EntryClickHandler dispatches clicks by entry id. Every exit path ends in
 * showEntries(ActivityResultData, boolean), which clears pending flags, may notify the callback,
 * and then sends a result or finishes the activity. A single login-expired dialog, guarded by a
 * flag, is shared by all the paths that detect expiry.
 */
package com.netease.mpay.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.AppConfig;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityLauncher.ActivityName;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.Logger2;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.intent.DepositIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.LoginExpiredEvent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.intent.PayStep;
import com.netease.mpay.intent.UserCenterIntentData;
import com.netease.mpay.login.RelatedLoginManager;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.login.restore.RestoreCallback;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.server.response.UserCenterData;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.AccountRecordUtils;
import com.netease.mpay.storage.module.SessionToken;
import com.netease.mpay.storage.module.UserCenterConfig;
import com.netease.mpay.storage.module.UserCenterUpdate;
import com.netease.mpay.storage.module.UserCenterUpdateItem;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.LoginStateStore;
import com.netease.mpay.task.UserStatusTask;
import com.netease.mpay.task.SecurityStateTask;
import com.netease.mpay.task.CloudDataTask;
import com.netease.mpay.task.UserCenterDataTask;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.usercenter.adapter.EntryAdapter;
import com.netease.mpay.view.widget.WelcomeBackWindow;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.BroadcastUtils;
import com.netease.mpay.widget.ClipboardUtils;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.DefaultBitmapTransform;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements TaskCallback so that the UserCenterDataTask started in refreshData reports back
 * through this class's own onSuccess and onError.
 */
public class UserCenterPage extends BaseUserCenterPage implements TaskCallback {
    public UserCenterPage(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Set in onCreate from storage for the intent's user type. refreshData returns early when it
     * is null, while the entry, deposit and logout paths read its uid, login type and deposit
     * flags directly.
     */
    private AccountRecord account;
    private ImageView avatarView;
    private TextView usernameView;
    private View usernameTipView;
    /**
     * Game-level config read in onCreate only after the account check passes. externalLogout
     * decides whether the page opens its own login screen, cloudHistoryEnabled gates the history
     * prefetch, and forumUrl feeds the forum entry.
     */
    private UserConfig2 settings;
    /**
     * Created in onCreate only when both a game id and a callback are present; clearPendingFlags
     * tolerates it being null.
     */
    private AccountStorage storage;
    /**
     * Seeded from SdkFeatureChecker in onCreate and flipped in onConfigurationChanged. showEntries
     * reads it to choose between four and three grid columns.
     */
    private boolean isLandscape;
    private Resources resources;

    /**
     * Created first in onCreate, so every alert, toast and tooltip shown later has a builder to
     * use.
     */
    private AlertDialogBuilder tooltip;

    /**
     * Shows the full username in a tooltip, but only when the first text line is ellipsized. The y
     * position is the view's screen top plus six fifths of its height, computed in integer steps,
     * minus the action bar height. For example, top 300, height 50 and bar 100 give 300 + 50/5*6 -
     * 100 = 260.
     */
    private final View.OnClickListener ellipsisClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            TextView tv = (TextView) v;
            Layout lay = tv.getLayout();
            // getLayout is null until the view has been laid out, so a click before layout does
            // nothing.
            if (lay != null && lay.getEllipsisCount(0) > 0) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                tooltip.showTooltip(
                        tv.getText().toString(),
                        -1,
                        location[1] + v.getHeight() / 5 * 6 - getActionBarView().getHeight()
                );
            }
        }
    };

    /**
     * Keeps a second login-expired alert from stacking on one that is already open; it is reset
     * only when the user confirms the dialog.
     */
    private boolean loginExpiredShown = false;

    /**
     * Task errors, cloud data tasks, the related-login result and child activity results can all
     * report expiry, and this flag makes them share one dialog. Confirming logs out the stored
     * account for the user type and then runs handleLogout.
     */
    private void showLoginExpiredDialog() {
        if (loginExpiredShown) {
            return;
        }
        loginExpiredShown = true;
        tooltip.showAlert(resources.getString(R.string.netease_mpay__err_login_expired_and_login_again),
                resources.getString(R.string.netease_mpay__login_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the account again from storage by user type rather than using the
                        // field, and logs it out only if one is still stored.
                        AccountRecord account = storage.accounts().getAccount(((UserCenterIntentData) intentData).getUserType());
                        if (account != null) {
                            storage.accounts().logout(account.uid, account.token);
                        }
                        handleLogout();
                        loginExpiredShown = false;
                    }
                });
    }

    /**
     * Reports the logout to the callback with the uid and the externalLogout setting. The page
     * opens its own login screen and reports a login start only when there is no callback or
     * externalLogout is false. It always ends by finishing through refreshUserCenter(false), which
     * skips onDialogFinish and the realname check.
     */
    private void handleLogout() {
        AuthenticationCallback callback = ((UserCenterIntentData) intentData).callback;
        if (callback != null) {
            callback.onLogout(account.uid, settings.externalLogout);
        }
        if (((UserCenterIntentData) intentData).callback == null || !settings.externalLogout) {
            ActivityTracker.getInstance().openLoginActivity(activity, ((UserCenterIntentData) intentData).getCommonData(),
                    LoginIntent.Mode.LOGIN,
                    null,
                    null,
                    ((UserCenterIntentData) intentData).callback,
                    0);
            AnalyticsTracker.reportLoginStart(activity);
            LoginLogTracer.traceLoginStart();
        }
        refreshUserCenter(false);
    }

    /**
     * Runs at the end of initViews, so the username click listener set here replaces the ellipsis
     * listener set earlier. Because the click counters live inside the anonymous listeners, each
     * rebuild, such as one after rotation, starts counting from zero.
     */
    private void setupClickListeners() {
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                private TextView versionView;
                private int clickCount = 0;

                @Override
                public void onClick(View v) {
                    // Looked up on the first click and cached inside this listener, not in the
                    // page.
                    if (versionView == null) {
                        versionView = activity.findViewById(R.id.netease_mpay__login_center_sdk_version);
                    }
                    // 连续点击头像 5 次后显示 SDK 版本信息
                    if (++clickCount >= 5) {
                        versionView.setVisibility(View.VISIBLE);
                        // Builds the version text from the literal prefix plus flag digits. For
                        // example, an overseas, non-test build shows "5.13.0(1_0)".
                        String version = StringBuildHelper.concat5("5.13.0(", AppConfig.isOverseas ? "1" : "0", "_",
                                AppConfig.isTestMode ? "1" : "0", ")");
                        versionView.setText(version);
                    }
                }
            });
        }

        if (usernameView != null) {
            usernameView.setOnClickListener(new View.OnClickListener() {
                private int clickCount = 0;

                @Override
                public void onClick(View v) {
                    // 每点击 5 次在 uid 与用户名之间切换显示
                    clickCount++;
                    // Clicks 1 to 4 return early. Click 5 gives seq 1, which is odd, so the uid is
                    // shown and copied. Click 10 gives seq 2 and restores the display name, and
                    // click 15 shows the uid again.
                    int seq = clickCount / 5;
                    if (clickCount % 5 != 0) {
                        return;
                    }
                    if (seq % 2 == 1) {
                        usernameView.setText(account.uid);
                        ClipboardUtils.copyToClipboard(activity, account.uid);
                        tooltip.showToast(resources.getString(R.string.netease_mpay__save_to_clipboard_done));
                    } else {
                        usernameView.setText(account.displayName);
                    }
                }
            });
        }
    }

    /**
     * Saves this account as the last login before launching deposit amount selection with code 11.
     * onActivityResult handles that code by logging out when a PayStep result carries code 3.
     */
    private void openDepositPage() {
        LoginStateStore store = storage.accounts();
        store.saveLastLogin(account.uid, account.loginType, account.toSummary(true));
        ActivityLauncher.launch(activity, ActivityName.SelectDepositAmountActivity, new DepositIntentData(
                ((UserCenterIntentData) this.intentData).getCommonData(), account.uid, 2, null, null, null
        ), null, 11);
    }

    /**
     * Only acts when the measured text is wider than the view. The x offset shifts the popup left
     * by a quarter of the view width, so 200 px gives -50. The negative y offset lifts the
     * drop-down from below the name to above it. Any exception is logged and swallowed so the long
     * press cannot crash the page.
     */
    private void showUsernamePopup() {
        try {
            double width = usernameView.getWidth();
            if (usernameView.getPaint().measureText(usernameView.getText().toString()) > width) {
                PopupWindow popupWindow = new PopupWindow(usernameTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView popup_tv = usernameTipView.findViewById(R.id.netease_mpay__username_tip);
                popup_tv.setText(usernameView.getText());
                popupWindow.setOutsideTouchable(true);
                int xOffset = -(int) (width / 4);
                int height = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_37);
                int bottom = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__font_14);
                int bottom_margin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3);
                int yOffset = -usernameView.getHeight() - height + bottom - bottom_margin;
                popupWindow.showAsDropDown(usernameView, xOffset, yOffset);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Receives the UserCenterDataTask result; the cast assumes that task is the only one reporting
     * here.
     */
    @Override
    public void onSuccess(Object data) {
        onDataLoaded((UserCenterData) data);
    }

    /**
     * needTask forces a server fetch even when a cached config exists. onCreate passes true, while
     * a rotation passes false and reuses the cache. initViews must run first because it calls
     * setContentView, and every later view lookup depends on the new layout.
     */
    private void refreshData(boolean needTask) {
        if (account == null) {
            return;
        }

        if (isLoginExpired()) {
            return;
        }

        initViews();

        // With a cache hit and no forced fetch, the entries are shown immediately; otherwise they
        // arrive later through onSuccess or onError.
        UserCenterConfig configs = storage.getGameStorage().getUserCenter(account.uid);
        if (configs == null || needTask) {
            new UserCenterDataTask(activity, ((UserCenterIntentData) intentData).getGameId(),
                    ((UserCenterIntentData) intentData).getUserType(), this).execute();
        } else {
            showEntries(configs, storage.getGameStorage().getUpdates(account.uid));
        }

        usernameView.setText(account.displayName);

        // Loads the default icon for the login type first. A non-empty avatarUrl then issues a
        // second square load, sized by the ic_50 dimension, into the same ImageView.
        ServerApi.load(activity, ((UserCenterIntentData) intentData).getGameId())
                .getAccountInfo(account.loginType)
                .loadIcon(activity, ((UserCenterIntentData) intentData).getGameId(), avatarView);

        String overridedAvatar = account.avatarUrl;
        if (!TextUtils.isEmpty(overridedAvatar)) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
            new ImageRequest(overridedAvatar, size, size).setTransformation(new DefaultBitmapTransform()).load(activity, ((UserCenterIntentData) intentData).getGameId(), avatarView);
        }
    }

    /**
     * Passing true hides the spinner and shows the content, and false does the reverse. Nothing
     * changes if either view is missing from the current layout.
     */
    private void toggleLoadingView(boolean showContent) {
        View loading = activity.findViewById(R.id.netease_mpay__user_center_loading);
        View loaded = activity.findViewById(R.id.netease_mpay__user_center_loaded);
        if (loading != null && loaded != null) {
            loading.setVisibility(showContent ? View.GONE : View.VISIBLE);
            loaded.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs at the start of every exit through showEntries(ActivityResultData, boolean). Each
     * record is saved back only when its flag was actually set, so unchanged records are not
     * rewritten.
     */
    private void clearPendingFlags() {
        if (storage == null) return;

        // 1. 清理 UserCenterUpdate 的更新标志
        UserCenterUpdate ucUpdate = storage.getGameStorage().getUserCenterUpdate();
        if (ucUpdate != null && ucUpdate.hasUpdate) {
            ucUpdate.hasUpdate = false;
            storage.getGameStorage().saveUserCenterUpdate(ucUpdate);
        }

        // 2. 清理 SessionToken 的更新标志
        SessionToken token = null;
        if (account != null && account.uid != null) {
            token = storage.sessions().getToken(account.uid);
        }
        if (token != null && token.needsRefresh) {
            token.needsRefresh = false;
            storage.sessions().saveToken(account.uid, token);
        }
    }

    /**
     * Replaces the whole content view on each call, so every view field and listener is created
     * anew. It ends with the loading view visible until showEntries calls toggleLoadingView(true).
     */
    private void initViews() {
        activity.setContentView(R.layout.netease_mpay__login_center2);
        setTitleBarVisible(true);
        setBackVisible(false);

        setTitle(resources.getString(R.string.netease_mpay__set_user_center));

        avatarView = activity.findViewById(R.id.netease_mpay__login_urs_avatar);

        LayoutInflater inflater = activity.getLayoutInflater();
        usernameTipView = inflater.inflate(R.layout.netease_mpay__uesrname_tip, null);

        usernameView = activity.findViewById(R.id.netease_mpay__login_center_username);
        usernameView.setText(account.displayName);
        usernameView.setOnClickListener(ellipsisClickListener);
        usernameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showUsernamePopup();
                return true;
            }
        });

        final View copyView = activity.findViewById(R.id.netease_mpay__copy_username);
        // The copy button appears only for login type 1 with a non-empty name that contains no
        // asterisk; a name such as "ab*cd" hides it.
        if (account.loginType == 1
                && !TextUtils.isEmpty(account.displayName)
                && !account.displayName.contains("*")) {
            copyView.setVisibility(View.VISIBLE);
            copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyToClipboard(activity, usernameView.getText().toString());
                    tooltip.showToast(resources.getString(R.string.netease_mpay__copy_success));
                }
            });

            // Posted so it runs after layout, when the parent width is known. The name's maximum
            // width is the parent width minus the ic_20 dimension and the button's left margin, so
            // 600 - 40 - 10 gives 550.
            copyView.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) copyView.getParent();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) copyView.getLayoutParams();
                    int maxWidth = parent.getWidth() - resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_20) - params.leftMargin;
                    usernameView.setMaxWidth(maxWidth);
                }
            });
        } else {
            copyView.setVisibility(View.GONE);
        }

        Button switchAccountBtn = activity.findViewById(R.id.netease_mpay__switch_account);
        if (switchAccountBtn != null) {
            switchAccountBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    switchAccount();
                }
            }.toListener());
        }

        View guestWarn = activity.findViewById(R.id.netease_mpay__user_center_guest_warn);
        // The guest warning shows only for login type 2, and only when the server config for that
        // type has a non-empty prompt title.
        String guestBindWarn = 2 == account.loginType ?
                ServerApi.load(activity, ((UserCenterIntentData) intentData).getGameId()).getAccountInfo(
                        2
                ).getPromptTitle(activity)
                : null;
        if (!TextUtils.isEmpty(guestBindWarn)) {
            guestWarn.setVisibility(View.VISIBLE);
        } else {
            guestWarn.setVisibility(View.GONE);
        }

        setupClickListeners();

        toggleLoadingView(false);
    }

    /**
     * Unlike handleLogout, this always opens the login screen, here in SWITCH_ACCOUNT mode with
     * the callback. Analytics are reported only when externalLogout is false, and the page then
     * finishes.
     */
    private void switchAccount() {
        ActivityTracker.getInstance().openLoginActivity(activity, ((UserCenterIntentData) intentData).getCommonData(), LoginIntent.Mode.SWITCH_ACCOUNT, null, null, ((UserCenterIntentData) intentData).callback, 0);
        if (!settings.externalLogout) {
            AnalyticsTracker.reportLoginStart(activity);
            LoginLogTracer.traceLoginStart();
        }
        refreshUserCenter(false);
    }

    /**
     * Back, title back and title close all leave through refreshUserCenter(true), which calls
     * onDialogFinish and may start the realname query before finishing.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        refreshUserCenter(true);
        return true;
    }

    @Override
    public void onTitleBackClick() {
        refreshUserCenter(true);
    }

    @Override
    public void onTitleCloseClick() {
        refreshUserCenter(true);
    }

    /**
     * Does not reload anything. It passes needTask as the needsFinish flag, with no result data,
     * so the page always finishes.
     */
    private void refreshUserCenter(boolean needTask) {
        showEntries((ActivityResultData) null, needTask);
    }

    @Override
    public UserCenterIntentData createIntentData(Intent intent) {
        return new UserCenterIntentData(intent);
    }

    /**
     * Requires both a game id and a callback, and otherwise finishes at once. An account that is
     * missing, not logged in or not verified sends an ErrorIntentHandler result with needsFinish
     * set, instead of building the page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tooltip = new AlertDialogBuilder(activity);

        resources = activity.getResources();

        if (((UserCenterIntentData) intentData).getGameId() != null && ((UserCenterIntentData) intentData).callback != null) {
            isLandscape = SdkFeatureChecker.isLandscapeConfig(activity);
            storage = new AccountStorage(activity, ((UserCenterIntentData) intentData).getGameId());
            account = storage.accounts().getAccount(((UserCenterIntentData) intentData).getUserType());
            if (account == null || !account.loggedIn || !account.verified) {
                showEntries(new ErrorIntentHandler(), true);
                return;
            }
            settings = storage.getGameStorage().getConfig();
            refreshData(true);
        } else {
            activity.finish();
        }

    }

    /**
     * Dispatches on the entry id string, and any id not matched below falls through to
     * openEntryPage. Launches pass codes 10, 8, 7 or 11 as their last argument, but
     * onActivityResult has dedicated branches only for 8 and 11.
     */
    public class EntryClickHandler implements EntryAdapter.EntryClickListener {
        private EntryClickHandler() {
        }

        @Override
        public void onEntryClick(UserCenterConfig.Entry entry) {
            if ("forum".equals(entry.id)) {
                ActivityLauncher.launch(activity, ActivityName.WebLinksActivity,
                        new PageIntentData(((UserCenterIntentData) intentData).getCommonData(),
                                AppleLoginTask.AppleLoginType.LINK_URL).setUrl(settings.forumUrl), null,
                        10);

            } else if ("deposit".equals(entry.id)) {
                // Login type 7 must pass SecurityStateTask first. Verification opens the deposit
                // page, and a logout result runs handleLogout.
                if (7 == account.loginType) {
                    new SecurityStateTask(activity, ((UserCenterIntentData) intentData).getConfig(), ((UserCenterIntentData) intentData).getGameId(), ((UserCenterIntentData) intentData).getUserType(),
                            new SecurityStateTask.SecurityStateListener() {
                                @Override
                                public void onVerified() {
                                    openDepositPage();
                                }

                                @Override
                                public void onLogout() {
                                    handleLogout();
                                }
                            }, account, 13
                    ).execute();
                } else {
                    openDepositPage();
                }
            } else if ("guest_bind".equals(entry.id)) {
                // Opens binding only when checkBindAvailable agrees; otherwise its error callback
                // toasts the message. After opening, refreshUserCenter(false) finishes this page.
                if (ActivityTracker.getInstance().checkBindAvailable(activity,
                        ((UserCenterIntentData) intentData).getGameId(),
                        ((UserCenterIntentData) intentData).getUserType(),
                        new ActivityTracker.ErrorMessageCallback() {
                            @Override
                            public void onError(String result) {
                                toast(result);
                            }
                        }
                )) {
                    ActivityTracker.getInstance().openBindActivity(activity, ((UserCenterIntentData) intentData).getCommonData(),
                            false, ((UserCenterIntentData) intentData).callback, null, 1);
                    refreshUserCenter(false);
                }

            } else if ("mail".equals(entry.id)) {
                ActivityLauncher.launch(activity, ActivityName.UserMessageCenter2Activity, new UserCenterIntentData(
                                ((UserCenterIntentData) intentData).getCommonData(), null), null,
                        8);

            } else if ("logout".equals(entry.id)) {
                switchAccount();

            } else if ("qrcode".equals(entry.id)) {
                // Finishes the page, with onDialogFinish, before broadcasting the scanner request
                // with empty arguments.
                refreshUserCenter(true);
                BroadcastUtils.notifyOpenQRCodeScanner(activity, "", "");

            } else if ("bind_mobile".equals(entry.id)) {
                // Related-login results are handled as follows: 2 raises the expiry dialog, 0 and
                // 1 are silent, and any other code toasts a failure. The disabled callback returns
                // true when there is no account, or after it logs out a relinkable account. It
                // returns false otherwise.
                if (RelatedLoginManager.getInstance().isRelatedLoginEnabled()) {
                    RelatedLoginManager.getInstance().showRelatedLoginInUserCenter(activity, new Callback() {
                        @Override
                        public void onFinish(int i, int i1) {
                            Logger2.logDebug("showMobileLinkInUserCenter " + i + ", " + i1);
                            if (i == 2) {
                                showLoginExpiredDialog();
                            } else if (i != 0 && i != 1) {
                                UserCenterPage.this.toast(resources.getString(R.string.netease_mpay__op_failure_and_try_later));
                            }
                        }
                    }, new OnRelatedLoginDisabledCallback() {
                        @Override
                        public boolean onRelatedLoginDisabled() {
                            if (account == null) {
                                return true;
                            }
                            if (AccountRecordUtils.canRelink(account)) {
                                storage.accounts().logout(account.uid, account.token);
                                handleLogout();
                                return true;
                            }
                            return false;
                        }
                    });
                } else {
                    openEntryPage(entry);
                }
            } else if ("guest_recovery".equals(entry.id)) {
                // On restore, the old uid is reported as logged out, with externalLogout false.
                // The welcome window is shown and the new user is reported as a login success
                // before the page finishes. On failure, codes -1 and -6 toast fixed messages, -5
                // toasts the server's message, and any other code is only logged.
                RestoreProxy.getInstance().guestRecovery(activity, new RestoreCallback() {
                    @Override
                    public void onRestored(String channelUid, LoginResponse loginResponse) {
                        ((UserCenterIntentData) intentData).callback.onLogout(account.uid, false);
                        new WelcomeBackWindow(activity,
                                ((UserCenterIntentData) intentData).getGameId(),
                                loginResponse.uid,
                                loginResponse.account,
                                loginResponse.loginType,
                                loginResponse.nickname,
                                ((UserCenterIntentData) intentData).getUserType()
                        ).showWelcomeBack(loginResponse.welcomeTitle, loginResponse.welcomeText);
                        ((UserCenterIntentData) intentData).callback.onLoginSuccess(new User(channelUid, new AccountRecord(loginResponse)));
                        refreshUserCenter(true);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        Logger2.logDebug("guestRecovery " + errCode + ", " + errMsg);
                        if (errCode == -1) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_not_support));
                        } else if (errCode == -6) {
                            toast(resources.getString(R.string.netease_mpay__guest_recovery_external_guest_not_found));
                        } else if (errCode == -5) {
                            toast(errMsg);
                        }
                    }
                });
            } else {
                openEntryPage(entry);
            }
        }
    }

    /**
     * payment_manage opens PaymentManageActivity, and every other id opens WebLinksActivity for
     * that page id. In the result callback, 1418 sets success and 1419 sets failure. Either one
     * finishes the page and broadcasts the change with the uid, while other codes are ignored.
     */
    private void openEntryPage(UserCenterConfig.Entry entry) {
        ActivityLauncher.launch(activity,
                "payment_manage".equals(entry.id) ? ActivityName.PaymentManageActivity : ActivityName.WebLinksActivity,
                new PageIntentData(((UserCenterIntentData) intentData).getCommonData(), AppleLoginTask.AppleLoginType.OUTGOING)
                        .withPage(entry.id)
                        .withCallback(new PageIntentData.ResultCallback() {
                            @Override
                            public void onResult(int requestCode, String result) {
                                boolean success = requestCode == 1418;
                                boolean failure = requestCode == 1419;
                                if (success || failure) {
                                    refreshUserCenter(true);
                                    BroadcastUtils.notifyAccountDeleteStatusChanged(activity, account != null ? account.uid : null, success, failure);
                                }
                            }
                        }),
                null,
                7);
    }


    /**
     * A null result is ignored, which leaves the loading view from initViews on screen.
     */
    public void onDataLoaded(UserCenterData userCenterData) {
        if (userCenterData != null) {
            showEntries(userCenterData.config, userCenterData.updateItem);
        }
    }

    /**
     * Removes entries in place from the list it is given. logout and feedback are always dropped.
     * deposit is dropped when deposits are limited and either disabled or blocked. qrcode is
     * dropped when the scanner is unsupported.
     */
    private void showEntries(UserCenterConfig configStore, UserCenterUpdateItem updateStore) {
        toggleLoadingView(true);
        GridView entrySelectorOptions = activity.findViewById(R.id.netease_mpay__entry_selector_options);
        if (entrySelectorOptions == null) {
            return;
        }

        for (Iterator<UserCenterConfig.Entry> iterator = configStore.entries.iterator(); iterator.hasNext(); ) {
            UserCenterConfig.Entry entry = iterator.next();
            // Once an entry is removed here, its id cannot match the deposit or qrcode checks
            // below, so remove is never called twice for one element.
            if ("logout".equals(entry.id) || "feedback".equals(entry.id)) {
                iterator.remove();
            }
            if ("deposit".equals(entry.id)) {
                if (account.depositLimited && !account.depositEnabled) {
                    iterator.remove();
                } else if (account.depositLimited && account.isDepositBlocked()) {
                    iterator.remove();
                }
            } else if ("qrcode".equals(entry.id) && !SdkFeatureChecker.isSupportQRCodeScanner()) {
                Logger2.log("isSupportQRCodeScanner is false, remove qrcode");
                iterator.remove();
            }
        }

        if (configStore.entries.size() > 0) {
            // Uses four columns only in landscape with more than one entry. Portrait, or a single
            // entry, uses three.
            int numOfColumns = (configStore.entries.size() > 1 && isLandscape) ? 4 : 3;
            entrySelectorOptions.setVisibility(View.VISIBLE);
            entrySelectorOptions.setNumColumns(numOfColumns);
            entrySelectorOptions.setAdapter(
                    new EntryAdapter(activity, ((UserCenterIntentData) intentData).getGameId(),
                            account.uid,
                            configStore,
                            updateStore,
                            numOfColumns,
                            new EntryClickHandler())
                            .build());
            // Collects the entry ids in grid order so that click tracking can map positions to
            // ids.
            ArrayList<String> entryNames = new ArrayList<String>();
            for (UserCenterConfig.Entry entry : configStore.entries) {
                entryNames.add(entry.id);
            }
            AnalyticsTracker.getInstance().trackAdapterViewClick(entrySelectorOptions, entryNames);
        } else {
            entrySelectorOptions.setVisibility(View.GONE);
        }

        // Prefetches cloud history only when the setting allows it, the login type supports it and
        // the stored token is valid. The returned ids are ignored, and only ERR_LOGOUT has an
        // effect, which is to raise the expiry dialog.
        if (settings.cloudHistoryEnabled && LoginTypeNames.supportsCloudHistory(account.loginType)) {
            SessionToken st = storage.sessions().getToken(account.uid);
            if (st.isValid()) {
                new CloudDataTask(activity,
                        ((UserCenterIntentData) intentData).getGameId(),
                        ((UserCenterIntentData) intentData).getUserType(),
                        CloudDataTask.Type.PREFETCH_HISTORY, new TaskCallback() {
                    public void handleResult(ArrayList ids) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResult((ArrayList) data);
                    }

                    @Override
                    public void onError(TaskError error, String shortMessage) {
                        if (TaskError.ERR_LOGOUT == error) {
                            showLoginExpiredDialog();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Errors that require a relogin raise the expiry dialog. Any other error falls back to the
     * cached config. With no cache, the spinner is hidden and an alert shows the message, and OK
     * only dismisses it, leaving the page without entries.
     */
    @Override
    public void onError(TaskError error, String shortMessage) {
        if (error.requiresRelogin()) {
            showLoginExpiredDialog();
            return;
        }
        UserCenterConfig config = storage.getGameStorage().getUserCenter(account.uid);
        if (config != null) {
            showEntries(config, storage.getGameStorage().getUpdates(account.uid));
        } else {
            View loadingView = activity.findViewById(R.id.netease_mpay__user_center_loading);
            loadingView.setVisibility(View.GONE);
            tooltip.showAlert(shortMessage, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent newIntent, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, newIntent, resultData);

        // Codes 0 and 1 pass the child's result on to the exit path without calling
        // onDialogFinish.
        if (requestCode == 0
                || requestCode == 1) {
            showEntries(resultData, false);
        } else if (requestCode == 8) {
            // A BackEvent finishes the page with onDialogFinish, and a LoginExpiredEvent raises
            // the dialog. Any other result starts an UPLOAD_STATE task whose ids are ignored, and
            // only ERR_LOGOUT from that task has an effect.
            if (resultData instanceof BackEvent) {
                refreshUserCenter(true);
            } else if (resultData instanceof LoginExpiredEvent) {
                showLoginExpiredDialog();
            } else {
                new CloudDataTask(activity, ((UserCenterIntentData) intentData).getGameId(), ((UserCenterIntentData) intentData).getUserType(),
                        CloudDataTask.Type.UPLOAD_STATE, new TaskCallback() {
                    public void handleResult(ArrayList ids) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handleResult((ArrayList) data);
                    }

                    @Override
                    public void onError(TaskError error, String shortMessage) {
                        if (TaskError.ERR_LOGOUT == error) {
                            showLoginExpiredDialog();
                        }
                    }
                }).execute();
            }
        } else if (requestCode == 11) {
            // Only a PayStep carrying result code 3 logs out; any other deposit outcome leaves the
            // page open.
            if (resultData instanceof PayStep && 3 == ((PayStep) resultData).resultCode) {
                handleLogout();
            }
        } else {
            // All other codes react only to a LoginExpiredEvent.
            if (resultData instanceof LoginExpiredEvent) {
                showLoginExpiredDialog();
            }
        }
    }

    /**
     * Shares its name with the entry-grid overload but is the exit path. It clears flags, notifies
     * onDialogFinish when needsFinish is set, and starts a background realname query when the
     * account lacks realname info. Finally it sends resultData if there is one, or finishes the
     * activity.
     */
    private void showEntries(ActivityResultData resultData, boolean needsFinish) {
        clearPendingFlags();
        if (needsFinish) {
            AuthenticationCallback callback = ((UserCenterIntentData) intentData).callback;
            if (callback != null) {
                callback.onDialogFinish();
            }
        }
        if (needsFinish && account != null && !account.hasRealnameInfo()) {
            new UserStatusTask(activity,
                    ((UserCenterIntentData) intentData).getGameId(),
                    ((UserCenterIntentData) intentData).getUserType(),
                    UserStatusTask.StatusType.REALNAME_STATUS_IN_BACKGROUND,
                    new UserStatusTask.StatusListener() {
                @Override
                public void onStatusError(TaskError error, String msg) {
                }

                @Override
                public void onStatusSuccess(RealnameStatusResponse response) {
                    // Null fields fall back as follows: a null realnameVerified counts as false, a
                    // null paymentAllowed as true, and a null ageLevel as 0. The other arguments
                    // are passed as fixed values.
                    AASProxy.getInstance().updateRealnameStatus(
                            account.uid,
                            CheckstandFlags.toFlagString(account.flags),
                            "",
                            false,
                            false,
                            response.realnameVerified != null && response.realnameVerified,
                            response.paymentAllowed == null || response.paymentAllowed,
                            -1,
                            response.ageLevel == null ? 0 : response.ageLevel);
                }
            }).enableBackground().execute();
        }
        if (resultData != null) {
            resultData.sendResult(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only on a real orientation flip. It toggles isLandscape and rebuilds with
        // refreshData(false), reusing the cached config so the column count is recalculated.
        if (ViewUtils.isOrientationChanged(isLandscape, newConfig)) {
            isLandscape = !isLandscape;
            refreshData(false);
        }
    }
}
