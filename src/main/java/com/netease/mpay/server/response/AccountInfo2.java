package com.netease.mpay.server.response;

import android.content.Context;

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

    public AccountInfo2(int loginType) {
        this.loginType = loginType;
    }

    /** Whether the channel may be used and this device can log in on it (its SDK or app is there, it is not hidden). */
    public boolean isAvailable(Context context) {
        return enabled && LoginChannel.of(context, loginType).enabled;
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

    /** Whether the player's Douyin account was already moved over to an account here. */
    public static class DouyinInfo {
        public boolean migrated;
    }
}
