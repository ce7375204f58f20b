/*
 * Shows a welcome-back toast after login. showWelcomeBack skips web login, web pay, channel type 2
 * and role-bind login. It then reads the rememberUser flag, builds the display name with
 * composeMessage, appends the game title, and passes the text to showWelcomeWindow. That method
 * gives ToastManager a ToastInfo whose getView inflates the layout, loads the avatar and shows any
 * pending extra message. buildWelcomeText composes the same name with the image URL but shows
 * nothing.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.login.LoginContext.WelcomeExtraCache;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.DefaultBitmapTransform;
import com.netease.mpay.widget.media.ImageRequest;
import com.netease.mpay.widget.toast.ToastInfo;
import com.netease.mpay.widget.toast.ToastManager;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

public class WelcomeBackWindow {
	private String productCode;
	/**
	 * Used as the key for WelcomeExtraCache; it is separate from the display text passed into
	 * showWelcomeWindow.
	 */
	private String accountName;
	private Context context;
	private String messageKey;
    /**
     * Used both to load account info for the icon and to mask the account.
     */
    private int messageCode;
    private String suffix;
    private String loginType;

    public WelcomeBackWindow(final Context context, final String productCode, final String accountName, final String messageKey, final int messageCode, final String suffix, final String loginType) {
		this.context = context;
		this.productCode = productCode;
		this.accountName = accountName;
		this.messageKey = messageKey;
		this.messageCode = messageCode;
		this.suffix = suffix;
		this.loginType = loginType;
	}

	/****
	 * 显示欢迎页面
	 */
	private void showWelcomeWindow(final String accountName, final String userName) {

		Logger2.log("WelcomeWindow show...");

		ToastManager toastManager = new ToastManager(context);
		ToastInfo toastInfo = new ToastInfo() {
			@Override
			public int getYOffset() {
				// In portrait the offset is a fixed dimension. In landscape it is the larger of
				// the top inset and the landscape dimension, so an inset of 80 and a dimension of
				// 40 give 80. Without a context, the offset is 0.
				Resources resources = (null != context) ? context.getResources() : null;
				if (null != resources) {
					if (!SdkFeatureChecker.isLandscapeConfig(context)) {
						return resources.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_portrait);
					} else {
						return Math.max(ViewUtils.getTopInset(context, 0),
								resources.getDimensionPixelSize(R.dimen.netease_mpay__welcome_window_y_offset_landscape));
					}
				}

				return 0;
			}

			@Override
			public int getDuration() {
				return 0;
			}

			@Override
			public View getView() {

				// When the context is an Activity, the inflater is taken from the activity that
				// ResourceUtils resolves from it.
				LayoutInflater inflater = LayoutInflater.from(context instanceof Activity ? ResourceUtils.resolveActivity((Activity)context) : context);
				View view = inflater.inflate(R.layout.netease_mpay__login_welcome_back, null, false);
				TextView textView = (TextView) view.findViewById(R.id.netease_mpay__login_message);

				int imageSize = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__icon_welcomeback_avatar);
                AccountInfo2 info = ServerApi.load(context, productCode).getAccountInfo(messageCode);
                // The second parameter is used as an image source only when it is a network URL.
                // Otherwise, including null when the user is not remembered, the account info icon
                // is loaded, with its default icon shown while loading.
                String imgUrl = URLUtil.isNetworkUrl(userName) ? userName : info.iconUrl;
                new ImageRequest(imgUrl, imageSize, imageSize)
                        .setLoadingResId(info.getDefaultIconRes(context))
                        .setTransformation(new DefaultBitmapTransform())
                        .load(context, productCode, view.findViewById(R.id.netease_mpay__login_channel_logo));

                textView.setText(accountName);

                // The extra message for this window's accountName field is popped from the cache
                // and shown only when it is non-empty.
                String msg = WelcomeExtraCache.popWelcomeExtraMsg(WelcomeBackWindow.this.accountName);
                if (!TextUtils.isEmpty(msg)) {
                    TextView extraView = (TextView) view.findViewById(R.id.netease_mpay__extra_message);
                    extraView.setVisibility(View.VISIBLE);
                    extraView.setText(msg);

                }

				return view;
			}
		};
		toastManager.show(toastInfo);
	}

    /***
     * 显示欢迎信息
     */
    public void showWelcomeBack(String name, final String imgUrl) {

        // In these login modes, no welcome is shown at all.
        if(isWebLogin() || isWebPay() || (AppConfig.channelType == 2) || SdkContext.getInstance().isRoleBindLogin()){
            return;
        }

        AccountStorage accountStorage = new AccountStorage(context, productCode);
        boolean remember = accountStorage.getGameStorage().getConfig().rememberUser;

        // A name that is not remembered or blank becomes the masked account. The suffix is then
        // appended. Example: suffix "S" gives "name(S)", or "S" when there is no account.
        name = composeMessage(name, remember);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        StringBuilder sb = StringBuildHelper.newBuilder(name);
        // The game title is appended directly after the name, with no separator.
        String gameTitle = AccountUtils.getGameTitle(context, productCode, R.string.netease_mpay__login_login_success_welcome_back_template);
        sb.append(gameTitle);

        // The image URL is passed only when the user is remembered.
        showWelcomeWindow(sb.toString(), selectIfRemembered(imgUrl, remember));
    }

    public String buildWelcomeText(String name, final String imgUrl) {
        AccountStorage accountStorage = new AccountStorage(context, productCode);
        boolean remember = accountStorage.getGameStorage().getConfig().rememberUser;

        // Unlike showWelcomeBack, this skips the login-mode checks and the game title, and passes
        // imgUrl whatever the remember flag is.
        return StringConcatHelper.appendPair(new StringBuilder(), composeMessage(name, remember), imgUrl);
    }

    private String selectIfRemembered(String s, boolean remember) {
        return (remember) ? s : null;
    }

    private String composeMessage(String name, boolean remember) {
        // The masked account replaces the name when the user is not remembered or the name has no
        // text.
        if (!remember || !AccountUtils.hasText(name))
            name = AccountUtils.maskAccount(this.messageKey, this.messageCode);
        if (!TextUtils.isEmpty(this.suffix))
            name = TextUtils.isEmpty(name) ? this.suffix : StringBuildHelper.newBuilder(name).append("(" + this.suffix + ")").toString();
        return name;
    }

    private boolean isWebLogin() {
        // The login type is compared by exact string, so null matches neither web mode.
        return "webLogin".equals(loginType);
    }

    private boolean isWebPay() {
        return "webPay".equals(loginType);
    }

}
