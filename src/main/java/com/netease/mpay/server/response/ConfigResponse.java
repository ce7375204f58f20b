package com.netease.mpay.server.response;

import com.netease.mpay.storage.module.UserConfig2;

/**
 * A game's config from the server: its settings and its login config.
 */
public class ConfigResponse {
    public final UserConfig2 userConfig;
    public final ServerApi servers;

    public ConfigResponse(UserConfig2 userConfig, ServerApi servers) {
        this.userConfig = userConfig;
        this.servers = servers;
    }
}
