package com.netease.mpay.server.response;

import android.content.Context;

import java.util.ArrayList;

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

    /** Whether the stored users are shown as a list, by the config's displayOptions. */
    public static class UserListPolicy {
        public static boolean isEnabled(int displayOptions) {
            return (displayOptions & 1) != 0;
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

    /** Whether the channel of a login type may be used and this device can log in on it. */
    public boolean isLoginTypeAvailable(Context context, int loginType) {
        return getAccountInfo(loginType).isAvailable(context);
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
