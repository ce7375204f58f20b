package com.netease.mpay.server.response;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.media.ImageRequest;

import java.util.ArrayList;

/**
 * One login channel of a game's login config, keyed by its login type: whether it may be used and
 * shown, whether a guest may bind to it, whether its accounts may log in by their mobile (or must,
 * when a login calls for it), whether one-pass login is on, and the web page it logs in on (none
 * for a native login).
 */
public class AccountInfo2 {
    public final int loginType;
    public boolean enabled;
    public boolean visible;
    public boolean bindEnabled;
    public boolean mobileEnabled;
    public boolean needMobile;
    public boolean fastLoginEnabled;
    public String webLoginUrl;
    public String iconUrl;
    /** Guest (type 2) options: the guest kept across installs (on the SD card, with its permission asked first). */
    public boolean guestPersistent;
    public boolean needsSdcardPermission;
    public boolean sdcardGuest;
    /** Guest (type 2) options: the guide to save the guest's login picture, and when it shows again. */
    public boolean guestPhotoEnabled;
    public boolean alwaysPrompt;
    public long firstPromptIntervalSeconds;
    public long repeatIntervalSeconds;
    public String promptTitle;
    /** The entries the channel's page starts with; null for none. */
    public Extra extra;
    /** The platform choice an account of the channel is asked for: title, message and the platforms offered. */
    public String title;
    public String message;
    public ArrayList<String> accountOptions = new ArrayList<String>();

    public AccountInfo2(int loginType) {
        this.loginType = loginType;
    }

    /** Whether the channel may be used and this device can log in on it (its SDK or app is there, it is not hidden). */
    public boolean isAvailable(Context context) {
        return enabled && LoginChannel.of(context, loginType).enabled;
    }

    /** The title of the guest's bind prompt: the server's, else the default warning. */
    public String getPromptTitle(Context context) {
        return TextUtils.isEmpty(promptTitle) ? context.getString(R.string.netease_mpay__guest_bind_warning) : promptTitle;
    }

    /** The drawable of the channel's icon, shown while (or instead of) the server's icon loads. */
    public int getDefaultIconRes(Context context) {
        return LoginChannel.of(context, loginType).smallIconRes;
    }

    /** Loads the channel's icon (iconUrl) into the view, the default icon until it arrives or when it fails. */
    public void loadIcon(Activity activity, String gameId, ImageView view) {
        bindIcon(activity, gameId, view);
    }

    /** Shows the channel's icon in the view (as its image, or its background when it is no image view). */
    public void bindIcon(Activity activity, String gameId, View view) {
        int size = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_50);
        int defaultRes = getDefaultIconRes(activity);
        new ImageRequest(iconUrl, size, size).setLoadingResId(defaultRes).setErrorResId(defaultRes).load(activity, gameId, view);
    }

    /**
     * A channel entry: the channel's name in the title and its icon in the view (the view's icon
     * child when it has one).
     */
    public void bindView(Activity activity, String gameId, View view, TextView title) {
        title.setText(getDisplayName(activity));
        View icon = view instanceof ImageView ? null : view.findViewById(R.id.netease_mpay__login_type_icon);
        bindIcon(activity, gameId, icon != null ? icon : view);
    }

    /** A channel's large entry: the channel's name in the title and its button picture in the view. */
    public void bindDetailView(Activity activity, String gameId, View view, TextView title) {
        title.setText(getDisplayName(activity));
        int pictureRes = LoginChannel.of(activity, loginType).iconRes;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(pictureRes);
        } else {
            view.setBackgroundResource(pictureRes);
        }
    }

    /** The entries the channel's page starts with (a copy of extra's), empty for none. */
    public ArrayList<String> getUiConfig() {
        return extra == null ? new ArrayList<String>() : new ArrayList<String>(extra.items);
    }

    /** The channel when this device can log in on it, else null. */
    public AccountInfo2 resolve(Context context) {
        return isAvailable(context) ? this : null;
    }

    /** The channel's name as the login screen shows it; empty for a channel with no name of its own. */
    public String getDisplayName(Context context) {
        int titleRes = LoginChannel.of(context, loginType).titleRes;
        return titleRes == 0 ? "" : context.getString(titleRes);
    }

    /**
     * The channels a login screen offers, in groups: the first group is the login page's own (a
     * 10001 entry in it opens the rest), the second the channels behind "more".
     */
    public static class AccountListData {
        public ArrayList<ChannelGroup> groups = new ArrayList<ChannelGroup>();
        public boolean hasMore;
        public DouyinInfo douyinInfo = new DouyinInfo();

        public ArrayList<AccountInfo2> getLoginChannels() {
            return groups.isEmpty() ? new ArrayList<AccountInfo2>() : groups.get(0).getChannels();
        }

        public ArrayList<AccountInfo2> getMoreChannels() {
            return groups.size() < 2 ? new ArrayList<AccountInfo2>() : groups.get(1).getChannels();
        }

        /** No channel in the login page's own (first) group: the screen has nothing to offer. */
        public boolean isEmpty() {
            return groups.isEmpty() || groups.get(0) == null || groups.get(0).getChannels().isEmpty();
        }
    }

    /** One group of channels, in the order shown. */
    public static class ChannelGroup {
        private final ArrayList<AccountInfo2> channels;

        public ChannelGroup(ArrayList<AccountInfo2> channels) {
            this.channels = channels;
        }

        public ArrayList<AccountInfo2> getChannels() {
            return channels;
        }
    }

    /** The entries a channel's page starts with (for the mobile channels, the numbers it offers). */
    public static class Extra {
        public final ArrayList<String> items;

        public Extra(ArrayList<String> items) {
            this.items = items;
        }
    }

    /** Whether the player's Douyin account was already moved over to an account here. */
    public static class DouyinInfo {
        public boolean migrated;
    }
}
