/*
 * Base delegate for the login screens. It launches child screens (platform picker, appeal, web
 * links) with fixed request codes and routes their results through onActivityResult into
 * handleResult, which either returns the result to the caller or shows a toast. Whether the
 * LoginIntent2 carries a callback decides the route: without one, back presses and returnable
 * errors end the flow through returnResult; with one, the flow stays open or reopens login. Most
 * methods cast intentData to LoginIntent2, so they only work when the parsed intent data is of
 * that type. showImageButton and onFocusChanged share imageViewId so the guide icon is visible
 * only while the window has focus.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.UserProtocolCallback;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.AppealIntentData;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentData;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.LoginGuide.GuideClickListener;
import com.netease.mpay.widget.LoginGuide.LayoutHost;
import com.netease.mpay.widget.SafeClickListener;

public abstract class AbstractLoginActivity2<T extends IntentData> extends ActivityDelegate<T> {

    /**
     * Resource id of the guide ImageView that showImageButton last made visible, or -1 when there
     * is none. onFocusChanged only toggles a view while this is set.
     */
    private int imageViewId = -1;

    public AbstractLoginActivity2(FragmentActivity activity) {
        super(activity);
        // The login theme is applied at construction, so every subclass gets it before doing
        // anything else.
        SdkFeatureChecker.applyLoginTheme(activity);
    }

    /**
     * These four static getters all return the same intentData field. The anonymous handler in
     * handleLogoutError reads the intent data through them.
     */
    public static IntentData getLoginIntentData(AbstractLoginActivity2 activity) {
        return activity.intentData;
    }

    public static IntentData getLogoutIntentData(AbstractLoginActivity2 activity) {
        return activity.intentData;
    }

    public static IntentData getAppealIntentData(AbstractLoginActivity2 activity) {
        return activity.intentData;
    }

    public static IntentData getRetryIntentData(AbstractLoginActivity2 activity) {
        return activity.intentData;
    }

    @Override
    public boolean interceptBack() {
        LoginIntent2 loginIntentData = (LoginIntent2) intentData;
        if (loginIntentData.callback == null) {
            loginIntentData.returnResult(activity, new ErrorIntentHandler());
        } else {
            openNextStep();
        }
        return true;
    }

    public void openNextStep() {
        ((LoginIntent2) intentData).returnResult(activity, new BackEvent());
    }

    public void goBack() {
        activity.onBackPressed();
    }

    public void openSelectPlatform() {
        // Request code 13 falls in the 1 to 13 range that onActivityResult passes to handleResult.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SelectPlatformActivity, ((LoginIntent2) intentData).getChildIntentData(), null, 13);
    }

    public static void showToast(AbstractLoginActivity2 activity, String content) {
        activity.toast(content);
    }

    /**
     * 设置Activity的Content可见性
     *
     * @param visibility
     */
    public void setContentVisibility(int visibility) {
        // Changes the visibility of only the first child of android.R.id.content, which is the
        // root of the layout set through setContentView. The window itself is untouched, and each
        // null or empty step simply returns.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        if (null == decorView)
            return;

        ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);

        if (null == content || content.getChildCount() == 0)
            return;

        if (null != content.getChildAt(0))
            content.getChildAt(0).setVisibility(visibility);

    }

    public void openAppeal(int appealType) {
        // Request code 5 brings the appeal result back through handleResult.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.AppealActivity, new AppealIntentData(((LoginIntent2) intentData).getChildIntentData(), appealType), null, 5);
    }

    public void submitRequest(String message, LoginResponse response) {
        // ActivityTracker handles the server response with request code 4. Its results come back
        // through the listener into this class's onActivityResult, so they reach handleResult like
        // results from launched screens.
        ActivityTracker.getInstance().handleLoginResponse(activity,
                ((LoginIntent2) intentData).getChildIntentData(), message, response, null, 4, new ActivityTracker.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData parsedData) {
                        AbstractLoginActivity2.this.onActivityResult(requestCode, resultCode, data, parsedData);
                    }
                });
    }

    public void openWebLink(String target) {
        // A null or empty target opens nothing.
        if (!TextUtils.isEmpty(target)) {
            ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, new PageIntentData(((LoginIntent2) intentData).getCommonData(), AppleLoginTask.AppleLoginType.LINK_URL).setUrl(target), null, null);
        }
    }

    public void handleLogoutError(final TaskCallback.TaskError error, final String message, String id) {
        AccountRecord user = null;
        // With a non-empty id, the stored account for the current game is looked up and handed to
        // ActivityTracker. Otherwise user stays null.
        if (!TextUtils.isEmpty(id)) {
            AccountStorage storage = new AccountStorage(activity, ((LoginIntent2) intentData).getGameId());
            user = storage.accounts().getAccount(id);
        }

        ActivityTracker.getInstance().handleLoginError(activity, ((LoginIntent2) intentData).getChildIntentData(), error, user, null, 4, new ActivityTracker.LoginErrorHandler() {
            @Override
            public void onUnhandled() {
                // Runs only for errors that ActivityTracker leaves unhandled. ERR_LOGOUT without a
                // callback returns a returnable error to the caller. With a callback, it hides the
                // current content and opens a fresh LOGIN screen with the message and the same
                // callback. Any other error is only toasted.
                if (TaskCallback.TaskError.ERR_LOGOUT == error) {
                    if (((LoginIntent2) getLoginIntentData(AbstractLoginActivity2.this)).callback == null) {
                        ((LoginIntent2) getRetryIntentData(AbstractLoginActivity2.this)).returnResult(activity, new ErrorIntentData(message, true));
                    } else {
                        setContentVisibility(View.INVISIBLE);
                        ActivityTracker.getInstance().openLoginActivity(activity, ((LoginIntent2) getLogoutIntentData(AbstractLoginActivity2.this)).getCommonData(), LoginIntent.Mode.LOGIN, message,
                                null, ((LoginIntent2) getAppealIntentData(AbstractLoginActivity2.this)).callback, 0);
                    }
                } else {
                    showToast(AbstractLoginActivity2.this, message);
                }
            }
        });
    }

    /**
     * 根据点击的条款类型，打开对应条款详情
     *
     * @param loginType
     */
    public void openLinkByType(AppleLoginTask.AppleLoginType loginType) {
        // For the global privacy rule, when the core SDK is present, a registered protocol
        // callback may show the document itself on the unwrapped activity. A true return skips the
        // web page; every other case opens the terms for loginType in WebLinksActivity.
        if (loginType == AppleLoginTask.AppleLoginType.GLOBAL_PRIVACY_RULE && SdkFeatureChecker.hasNeteaseCoreSdk()) {
            UserProtocolCallback callback = MpayConfig.getUserProtocolCallback();
            Activity rawActivity = SdkFeatureChecker.unwrapActivity(activity);
            if (callback != null && callback.showProtocol(rawActivity, true)) {
                return;
            }
        }
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity,
                new PageIntentData(((LoginIntent2) intentData).getCommonData(), loginType), null, null);
    }

    public void showImageButton(final int id) {
        //获取登录引导相关配置
        if (activity == null) {
            return;
        }
        // The stored game config is read on every call, and a fresh LayoutHost is built from it.
        AccountStorage accountStorage2 = new AccountStorage(activity, ((LoginIntent2) intentData).getGameId());
        final LayoutHost layoutHost = buildActionItem(accountStorage2.getGameStorage().getConfig());
        ImageView imageView = (ImageView) activity.findViewById(id);

        // A missing view is left alone, and imageViewId keeps its previous value.
        if (null != imageView) {
            // The icon shows only when the guide is enabled and an icon exists. Otherwise it is
            // hidden and imageViewId is reset to -1, so onFocusChanged stops toggling it.
            if (layoutHost.enabled && null != layoutHost.icon) {
                imageView.setVisibility(View.VISIBLE);
                imageViewId = id;
                imageView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        GuideClickListener clickListener = layoutHost.clickListener;
                        if (null != clickListener) {
                            clickListener.onClick();
                        }
                    }
                }.build());
                LoginGuide.bind(activity, imageView, layoutHost);
            } else {
                imageView.setVisibility(View.GONE);
                imageViewId = -1;
            }
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // Hides the recorded guide icon while the window lacks focus and shows it again when focus
        // returns.
        if (imageViewId != -1) {
            final ImageView imageView = (ImageView) activity.findViewById(imageViewId);
            if (imageView != null) {
                imageView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    public LayoutHost buildActionItem(UserConfig2 config) {
        final String clickUrl = config.guideUrl;
        // The click listener captures guideUrl. Clicking with an empty URL does nothing; otherwise
        // the URL opens through openWebLink.
        return new LayoutHost(config.guideEnabled, config.guideIcon, config.guideTitle, clickUrl, new GuideClickListener() {
            @Override
            public void onClick() {
                if (!TextUtils.isEmpty(clickUrl))
                    openWebLink(clickUrl);
            }
        });
    }

    public void handleResult(ActivityResultData parsedData) {
        // Login results and back events go straight back to the caller. An ErrorIntentData is
        // returned only when shouldReturn is set and no callback exists; in every other case its
        // message is toasted and the screen stays open. Other result types are ignored.
        if (parsedData instanceof LoginResultData) {
            ((LoginIntent2) intentData).returnResult(activity, parsedData);
        } else if (parsedData instanceof BackEvent) {
            ((LoginIntent2) intentData).returnResult(activity, parsedData);
        } else if (parsedData instanceof ErrorIntentData) {
            ErrorIntentData errorData = (ErrorIntentData) parsedData;
            if (!errorData.shouldReturn || ((LoginIntent2) intentData).callback != null) {
                toast(errorData.message);
            } else {
                ((LoginIntent2) intentData).returnResult(activity, parsedData);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData parsedData) {
        super.onActivityResult(requestCode, resultCode, data, parsedData);
        // Codes 1 to 13 come from screens this flow launched and go to handleResult. Code 8 also
        // reports register "success" for a LoginResultData and "fail" otherwise. Code 0 forwards
        // the result to the host through sendResult; any other code is only passed to super.
        if (1 == requestCode || 2 == requestCode || 3 == requestCode || 4 == requestCode ||
                5 == requestCode || 6 == requestCode || 7 == requestCode || 8 == requestCode ||
                9 == requestCode || 10 == requestCode || 11 == requestCode || 12 == requestCode ||
                13 == requestCode) {
            handleResult(parsedData);
            if (8 == requestCode) {
                if (parsedData instanceof LoginResultData) {
                    AnalyticsTracker.reportRegisterFinish(activity, "success");
                } else {
                    AnalyticsTracker.reportRegisterFinish(activity, "fail");
                }
            }
        } else {
            if (requestCode == 0) {
                parsedData.sendResult(activity);
            }
        }
    }
}
