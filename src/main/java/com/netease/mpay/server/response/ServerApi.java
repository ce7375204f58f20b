package com.netease.mpay.server.response;

import android.content.Context;

import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.ServerParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's login config as the server last sent it: its login channels in the order the login
 * screen lists them, whether logins are open at all, and whether a login must set a real name.
 * The config in use is the one last set; a game with none yet has no channels.
 */
public class ServerApi {
    private static ServerApi current;

    public final String gameId;
    public ArrayList<AccountInfo2> accountInfoList = new ArrayList<AccountInfo2>();
    public boolean loginEnabled;
    public boolean forceRealName;
    public boolean platformSelectEnabled;
    /** How the login page shows the other channels: 1 as icons, else as text entries. */
    public int displayConfig;
    /** Bit 1: the stored users are listed as a list rather than the last user alone. */
    public int displayOptions;
    /** The one-pass (carrier number) login: 0 off, else on. */
    public int onePassConfig;
    /** How the login page asks for the rule agreement (the game's setting). */
    public ServerParams.Agreement agreement = ServerParams.Agreement.NONE;
    /** The checkstand the game's setting picks. */
    public CheckstandFlags.Mode checkstandFlags = CheckstandFlags.Mode.NATIVE;

    /** Whether the stored users are shown as a list, by the config's displayOptions. */
    public static class UserListPolicy {
        public static boolean isEnabled(int displayOptions) {
            return (displayOptions & 1) != 0;
        }
    }

    /** Whether the one-pass login is off, by the config's onePassConfig. */
    public static class OnePass {
        public static boolean isDisabled(int onePassConfig) {
            return onePassConfig == 0;
        }
    }

    /** Whether the other channels are shown as icons, by the config's displayConfig. */
    public static class IconModePolicy {
        public static boolean resolve(int displayConfig) {
            return displayConfig == 1;
        }
    }

    public ServerApi(String gameId) {
        this.gameId = gameId;
    }

    public static void setCurrent(ServerApi config) {
        current = config;
    }

    public static ServerApi load(Context context, String gameId) {
        ServerApi config = current;
        return config != null && config.gameId.equals(gameId) ? config : new ServerApi(gameId);
    }

    /**
     * A copy whose channel list can be narrowed without touching the config in use.
     */
    @Override
    public ServerApi clone() {
        ServerApi copy = new ServerApi(gameId);
        copy.accountInfoList = new ArrayList<AccountInfo2>(accountInfoList);
        copy.loginEnabled = loginEnabled;
        copy.forceRealName = forceRealName;
        copy.platformSelectEnabled = platformSelectEnabled;
        copy.displayConfig = displayConfig;
        copy.displayOptions = displayOptions;
        copy.onePassConfig = onePassConfig;
        copy.agreement = agreement;
        copy.checkstandFlags = checkstandFlags;
        return copy;
    }

    /**
     * Keeps only the channels of the given login types, in their order here.
     */
    public void restrictTo(int[] loginTypes) {
        ArrayList<AccountInfo2> kept = new ArrayList<AccountInfo2>();
        for (AccountInfo2 info : accountInfoList) {
            for (int loginType : loginTypes) {
                if (info.loginType == loginType) {
                    kept.add(info);
                    break;
                }
            }
        }
        accountInfoList = kept;
    }

    /**
     * Keeps only the channels of the login types in the list (Integers), in their order here.
     */
    public void filterPlatforms(List loginTypes) {
        int[] types = new int[loginTypes.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = (Integer) loginTypes.get(i);
        }
        restrictTo(types);
    }

    /**
     * The channels a login screen offers: the visible ones this device can use, in their order
     * here, on the login page; when some usable channel is not visible, a "more" entry (10001)
     * ends the page and a second group holds every usable channel.
     */
    public AccountInfo2.AccountListData buildAccountListData(Context context) {
        ArrayList<AccountInfo2> shown = new ArrayList<AccountInfo2>();
        ArrayList<AccountInfo2> usable = new ArrayList<AccountInfo2>();
        for (AccountInfo2 info : accountInfoList) {
            if (info.isAvailable(context)) {
                usable.add(info);
                if (info.visible) {
                    shown.add(info);
                }
            }
        }
        AccountInfo2.AccountListData data = new AccountInfo2.AccountListData();
        data.hasMore = shown.size() < usable.size();
        if (data.hasMore) {
            AccountInfo2 more = new AccountInfo2(10001);
            more.enabled = true;
            more.visible = true;
            shown.add(more);
        }
        data.groups.add(new AccountInfo2.ChannelGroup(shown));
        if (data.hasMore) {
            data.groups.add(new AccountInfo2.ChannelGroup(usable));
        }
        return data;
    }

    /** Whether the channel of a login type may be used and this device can log in on it. */
    public boolean isLoginTypeAvailable(Context context, int loginType) {
        return getAccountInfo(loginType).isAvailable(context);
    }

    /** The channels a guest account may bind to: bind enabled and usable on this device. */
    public ArrayList<AccountInfo2> getBindTypes(Context context) {
        ArrayList<AccountInfo2> types = new ArrayList<AccountInfo2>();
        for (AccountInfo2 info : accountInfoList) {
            if (info.loginType != 2 && info.bindEnabled && info.isAvailable(context)) {
                types.add(info);
            }
        }
        return types;
    }

    /**
     * The channel of a login type; a type the config leaves out is a disabled, hidden channel.
     */
    public AccountInfo2 getAccountInfo(int loginType) {
        for (AccountInfo2 info : accountInfoList) {
            if (info.loginType == loginType) {
                return info;
            }
        }
        return new AccountInfo2(loginType);
    }
}
