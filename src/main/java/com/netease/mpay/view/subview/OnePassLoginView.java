/*
 * Shows the one-tap login panel: an account name, a confirm button, an other-login link, and a
 * consent checkbox with linked rule text. render reads ruleRequired from a server flag keyed by
 * the login type, picks one of two account layouts, and calls setupPrivacy to build the checkbox,
 * the linked text and a PrivacyTip. The confirm button logs in at once only when the box is
 * ticked; otherwise checkPrivacyThen either reports an error or shows a PrivacyAlert whose
 * agreement ticks the box, notifies onRuleChecked, then logs in. Every show unticks the box, and
 * the panel reports that it cannot be closed.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.WebLinkHandler;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.task.PrivacyAlert;
import com.netease.mpay.view.widget.PrivacyCheckBox;
import com.netease.mpay.view.widget.PrivacyTip;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.SpanTextUtils;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class OnePassLoginView extends SubView {

	/**
	 * Payload read through static getters; loginType selects the server flag, and ruleTitle with
	 * protocolUrl add an optional first link to the rule text.
	 */
	public static class OnePassInfo {
		private String accountName;
		private String ruleTitle;
		private String protocolUrl;
		private int loginType;

		public OnePassInfo(String accountName, String ruleTitle, String protocolUrl, int loginType) {
			this.accountName = accountName;
			this.ruleTitle = ruleTitle;
			this.protocolUrl = protocolUrl;
			this.loginType = loginType;
		}

		public static int getLoginType(OnePassInfo o) {
			return o.loginType;
		}

		public static String getAccountName(OnePassInfo o) {
			return o.accountName;
		}

		public static String getRuleTitle(OnePassInfo o) {
			return o.ruleTitle;
		}

		public static String getProtocolUrl(OnePassInfo o) {
			return o.protocolUrl;
		}
	}
	
	public interface OnePassListener extends SubViewListener {
		void loadAccountIcon(ImageView accountIcon);

		void onLogin(String accountName);

		void onRuleChecked(boolean checked);

		void onOtherLogin();

		void openServiceRule();

		void openPrivacyRule();

		void openProtocol(String url);
	}

	private PrivacyCheckBox ruleCheckBox;
	private View privacyContent;

	private PrivacyTip privacyTip;
	public OnePassLoginView(Activity activity, OnePassInfo data, OnePassListener listener) {
		super(activity, activity.findViewById(R.id.netease_mpay__login_one_pass), data, listener);
	}

	public static PrivacyCheckBox getRuleCheckBox(OnePassLoginView view) {
		return view.ruleCheckBox;
	}

	public static PrivacyTip getPrivacyTip(OnePassLoginView view) {
		return view.privacyTip;
	}
	
	/**
	 * Set in render; when true, a PrivacyTip follows layout and an unticked login leads to the
	 * PrivacyAlert, and when false an unticked login only reports an error.
	 */
	private boolean ruleRequired;

	@Override
	public void render() {
		// With no data nothing is wired, and since SubView calls render only on the first show, a
		// later setData does not build the panel.
		if (data == null) {
			return;
		}
		ruleRequired = CheckstandFlags.ServerConfig.isFlagEnabled(OnePassInfo.getLoginType((OnePassInfo) data));

		View accountLayout = rootView.findViewById(R.id.netease_mpay__rl_account);
		View accountLayout2 = rootView.findViewById(R.id.netease_mpay__rl_account2);
		// Without fast login, the layout with an icon is used and the listener loads the icon;
		// otherwise the second layout shows only the name.
		if (!LoginContext.getInstance().isFastLoginEnabled()) {
			accountLayout.setVisibility(View.VISIBLE);
			accountLayout2.setVisibility(View.GONE);
			ImageView accountIcon = (ImageView) accountLayout.findViewById(R.id.netease_mpay__account_icon);
			((OnePassListener) listener).loadAccountIcon(accountIcon);
			((TextView) accountLayout.findViewById(R.id.netease_mpay__account)).setText(OnePassInfo.getAccountName((OnePassInfo) data));
		} else {
			accountLayout.setVisibility(View.GONE);
			accountLayout2.setVisibility(View.VISIBLE);
			((TextView) accountLayout2.findViewById(R.id.netease_mpay__account2)).setText(OnePassInfo.getAccountName((OnePassInfo) data));
		}
		Button loginButton = (Button) rootView.findViewById(R.id.netease_mpay__login);
		// Role-bind login changes only the labels; the same onLogin and onOtherLogin calls follow.
		loginButton.setText(SdkContext.getInstance().isRoleBindLogin() ? R.string.netease_mpay__confirm_bind : R.string.netease_mpay__confirm_login);
		loginButton.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// ruleCheckBox is set here because setupPrivacy runs later in the same render,
				// before any click can arrive.
				if (ruleCheckBox.isChecked()) {
					loginAfterAgree();
				} else {
					runAfterPrivacyAgreed(OnePassLoginView.this, () -> loginAfterAgree());
				}
			}

			private void loginAfterAgree() {
				((OnePassListener) listener).onLogin(OnePassInfo.getAccountName((OnePassInfo) data));
			}
		});
		TextView otherLoginView = (TextView) rootView.findViewById(R.id.netease_mpay__login_with_other);
		otherLoginView.setText(SdkContext.getInstance().isRoleBindLogin() ? R.string.netease_mpay__bind_other_channel : R.string.netease_mpay__login_with_other_accounts);
		otherLoginView.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				((OnePassListener) listener).onOtherLogin();
			}
		});

		setupPrivacy();
		// The tip is rechecked on each global layout pass of the privacy content, so it shows only
		// while the root is visible and the box is unticked.
		if (ruleRequired) {
			privacyContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (null == rootView) {
						return;
					}

					if (ruleCheckBox == null) {
						return;
					}

					if (rootView.getVisibility() == View.VISIBLE && !ruleCheckBox.isChecked()) {
						Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.show();");
						privacyTip.show();
					} else {
						Logger2.log("OnePassLoginView renderLayout mLoginPrivacyTip.dismiss();");
						privacyTip.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show, so on the first show render has already built the box; each show
		// starts unticked and consent must be given again.
		if (ruleCheckBox != null) {
			ruleCheckBox.setChecked(false);
		}
	}

	/**
	 * Click target for one span of the rule text: type 1 marks protocolUrl for direct loading and
	 * opens it, 2 opens the service rule, 3 the privacy rule; other values do nothing.
	 */
	public class PrivacySpanClickListener extends SafeClickListener {
		private final int type;

		public PrivacySpanClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onSafeClick(View v) {
			if (listener == null) {
				return;
			}
			if (1 == type) {
				WebLinkHandler.DirectLoadRegistry.markDirectLoad(OnePassInfo.getProtocolUrl((OnePassInfo) data));
				((OnePassListener) listener).openProtocol(OnePassInfo.getProtocolUrl((OnePassInfo) data));
			} else if (2 == type) {
				((OnePassListener) listener).openServiceRule();
			} else if (3 == type) {
				((OnePassListener) listener).openPrivacyRule();
			}
		}
	}


	private void setupPrivacy() {
		privacyContent = rootView.findViewById(R.id.netease_mpay__privacy_checkbox_content);
		// This local listener shadows the field of the same name inside setupPrivacy; it toggles
		// the box and reports the new state, and is shared by the content area and the rule text.
		SafeClickListener listener = new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				ruleCheckBox.setChecked(!ruleCheckBox.isChecked());
				forwardRuleChecked(OnePassLoginView.this, ruleCheckBox.isChecked());
			}
		};

		privacyContent.setOnClickListener(listener);

		TextView textView = (TextView) rootView.findViewById(R.id.netease_mpay__agree_rule);
		textView.setOnClickListener(listener);
		// A transparent highlight hides the tap background when a link span is pressed.
		textView.setHighlightColor(Color.TRANSPARENT);
		buildRuleText(textView, false);

		ruleCheckBox = new PrivacyCheckBox(rootView.findViewById(R.id.netease_mpay__rule_selected),
				rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
				.setListener(checked -> forwardRuleChecked(OnePassLoginView.this, checked));

		// The tip is anchored to the rule text view.
		privacyTip = new PrivacyTip(activity, textView);
	}

	public static void runAfterPrivacyAgreed(OnePassLoginView view, Runnable r) {
		view.checkPrivacyThen(r);
	}

	public static void forwardRuleChecked(OnePassLoginView view, boolean checked) {
		view.notifyRuleChecked(checked);
	}

	private void notifyRuleChecked(boolean checked) {
		((OnePassListener) listener).onRuleChecked(checked);
	}

	public static void applyRuleText(OnePassLoginView view, TextView textView, boolean reAgree) {
		view.buildRuleText(textView, reAgree);
	}

	/**
	 * Builds the agreed prefix, an optional ruleTitle plus separator, the privacy rule, a
	 * separator and the service rule, with a link span over each named part; for example, a
	 * 4-character prefix and a 6-character title give a title span from 4 to 10, and the privacy
	 * span starts at 10 plus the separator length.
	 */
	private void buildRuleText(TextView textView, boolean reAgree) {
		int linkColor = ViewUtils.getColor(activity,
				reAgree ? R.color.netease_mpay__font_h5 : R.color.netease_mpay__font_h13, true);

		List<SpanTextUtils.SpanApplier> links = new ArrayList<>();
		StringBuilder sb = new StringBuilder(
				ResourceUtils.getString(activity, R.string.netease_mpay__privacy_agreed));
		if (!TextUtils.isEmpty(OnePassInfo.getRuleTitle((OnePassInfo) data))) {
			int start = sb.length();
			sb.append(OnePassInfo.getRuleTitle((OnePassInfo) data));
			links.add(new SpanTextUtils.LinkSpec(start, sb.length(), linkColor,
					new PrivacySpanClickListener(1)));
			sb.append(ResourceUtils.getString(activity, R.string.netease_mpay__ji));
		}

		int start = sb.length();
		sb.append(ResourceUtils.getString(activity, R.string.netease_mpay__privacy_rule_text));
		links.add(new SpanTextUtils.LinkSpec(start, sb.length(), linkColor,
				new PrivacySpanClickListener(3)));
		sb.append(ResourceUtils.getString(activity, R.string.netease_mpay__ji));

		start = sb.length();
		sb.append(ResourceUtils.getString(activity, R.string.netease_mpay__service_rule_text));
		links.add(new SpanTextUtils.LinkSpec(start, sb.length(), linkColor,
				new PrivacySpanClickListener(2)));

		SpanTextUtils.setSpannableText(textView, sb.toString(), links);
	}

	private void checkPrivacyThen(Runnable r) {
		// When ruleRequired is false no dialog is offered; the listener only receives an error
		// asking for consent.
		if (!ruleRequired) {
			((OnePassListener) listener).onError(ResourceUtils.getString(activity, R.string.netease_mpay__agree_rule_to_login));
			return;
		}
		new PrivacyAlert(activity, new PrivacyAlert.PrivacyAlertListener() {
			@Override
			public void onAgree() {
				// The box is ticked and the listener notified before the pending login runs, so
				// consent is reported first.
				ruleCheckBox.setChecked(true);
				forwardRuleChecked(OnePassLoginView.this, true);
				r.run();
			}

			@Override
			public void onMessageReady(TextView textView) {
				applyRuleText(OnePassLoginView.this, textView, true);
			}

			@Override
			public void onRefuse() {
			}
		}).show();
	}

	@Override
	public boolean isCloseable() {
		return false;
	}
}
