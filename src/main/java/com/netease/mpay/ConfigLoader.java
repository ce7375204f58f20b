package com.netease.mpay;

import android.app.Activity;

import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.ConfigTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the login config of a game (the user config and the server's login channels) once per
 * process and keeps it; refresh asks the server again.
 */
public class ConfigLoader {
    private static final ConfigLoader instance = new ConfigLoader();

    private final Map<String, Loaded> loaded = new HashMap<>();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public synchronized void clear() {
        loaded.clear();
    }

    public void load(Activity activity, String appKey, boolean refresh, LoadCallback callback) {
        Loaded cached;
        synchronized (this) {
            cached = loaded.get(appKey);
        }
        if (cached != null && !refresh) {
            callback.onLoaded(cached.userConfig, cached.servers);
            return;
        }
        new ConfigTask(activity, appKey, new ConfigTask.Callback() {
            @Override
            public void onLoaded(UserConfig2 userConfig, ServerApi servers) {
                synchronized (ConfigLoader.this) {
                    loaded.put(appKey, new Loaded(userConfig, servers));
                }
                new AccountStorage(activity, appKey).getGameStorage().saveConfig(userConfig);
                callback.onLoaded(userConfig, servers);
            }

            @Override
            public void onFailure(ConfigTask.ErrorType errorType, String message) {
                callback.onFailure(errorType, message);
            }
        }).execute();
    }

    public interface LoadCallback {
        void onLoaded(UserConfig2 userConfig, ServerApi servers);

        void onFailure(ConfigTask.ErrorType errorType, String message);
    }

    private static final class Loaded {
        final UserConfig2 userConfig;
        final ServerApi servers;

        Loaded(UserConfig2 userConfig, ServerApi servers) {
            this.userConfig = userConfig;
            this.servers = servers;
        }
    }
}
