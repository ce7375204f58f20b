package com.netease.ntunisdk.netease;

/** The channel of the current login. channelFlag 1: a login of the game's own channel in China. */
public final class ChannelInfo {
    public static final ChannelInfo current = new ChannelInfo();

    public int channelFlag;
}
