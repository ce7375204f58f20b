package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ConfigResponse;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game's config: its settings ("config", each field of UserConfig2 under its name in snake case;
 * a setting the reply leaves out keeps its default) and its login channels ("login_methods", in
 * the order the login screen lists them). The common settings ("common_config", under their storage
 * keys) are saved as the CommonConfig.
 */
public class ConfigRequest extends BaseRequest {
    private final String gameId;

    public ConfigRequest(String gameId) {
        super(0, "/games/" + gameId + "/login_methods");
        this.gameId = gameId;
    }

    @Override
    public ConfigResponse parseResponse(Context context, JSONObject response) throws JSONException {
        UserConfig2 userConfig = new UserConfig2();
        JSONObject config = getJsonObject(response, "config");
        try {
            for (Field field : UserConfig2.class.getFields()) {
                String key = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
                if (Modifier.isStatic(field.getModifiers()) || !config.has(key)) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(userConfig, config.getInt(key));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(userConfig, config.getBoolean(key));
                } else if (field.getType() == String.class) {
                    field.set(userConfig, config.getString(key));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ServerApi servers = new ServerApi(gameId);
        servers.loginEnabled = response.optBoolean("login_enabled", true);
        servers.forceRealName = response.optBoolean("force_realname");
        servers.platformSelectEnabled = response.optBoolean("platform_select_enabled");
        servers.displayConfig = optInt(response, "display_config", 0);
        servers.displayOptions = optInt(response, "display_options", 0);
        servers.onePassConfig = optInt(response, "one_pass", 0);
        JSONArray methods = optJSONArray(response, "login_methods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject method = methods.getJSONObject(i);
            AccountInfo2 info = new AccountInfo2(getInt(method, "login_type"));
            info.enabled = method.optBoolean("enabled");
            info.visible = method.optBoolean("visible");
            info.bindEnabled = method.optBoolean("bind_enabled");
            info.mobileEnabled = method.optBoolean("mobile_enabled");
            info.needMobile = method.optBoolean("need_mobile");
            info.fastLoginEnabled = method.optBoolean("fast_login_enabled");
            info.webLoginUrl = optString(method, "web_login_url", null);
            info.iconUrl = optString(method, "icon_url", null);
            info.guestPersistent = method.optBoolean("guest_persistent");
            info.needsSdcardPermission = method.optBoolean("sdcard_permission");
            info.sdcardGuest = method.optBoolean("sdcard_guest");
            info.guestPhotoEnabled = method.optBoolean("guest_photo");
            info.alwaysPrompt = method.optBoolean("guest_photo_always_prompt");
            info.firstPromptIntervalSeconds = method.optLong("guest_photo_first_interval");
            info.repeatIntervalSeconds = method.optLong("guest_photo_repeat_interval");
            info.promptTitle = optString(method, "guest_prompt_title", null);
            JSONObject extra = method.optJSONObject("extra");
            if (extra != null) {
                info.extra = new AccountInfo2.Extra(optStrings(extra, "items"));
            }
            info.title = optString(method, "platform_title", null);
            info.message = optString(method, "platform_message", null);
            info.accountOptions = optStrings(method, "platforms");
            servers.accountInfoList.add(info);
        }
        saveCommonConfig(context, response.optJSONObject("common_config"));
        return new ConfigResponse(userConfig, servers);
    }

    private static void saveCommonConfig(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        HashMap<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, json.optString(key));
        }
        CommonConfig config = new CommonConfig();
        config.readFields(fields, null);
        new AccountStore(context).saveCommonConfig(config);
    }

    private static ArrayList<String> optStrings(JSONObject json, String key) {
        ArrayList<String> values = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }
}
