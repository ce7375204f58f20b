package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What a screen of the SDK is opened with. The launching Intent carries a key to the object (its
 * callbacks and configs stay objects, in this process); a screen reads it back with the subclass's
 * (Intent) constructor, which takes over every field of the object that was put in.
 */
public class IntentData {
    private static final String EXTRA_KEY = "com.netease.mpay.intent.IntentData";
    private static final Map<String, IntentData> LAUNCHED = new HashMap<>();

    /**
     * The game a screen serves, the user type whose accounts it reads, and the game's settings.
     */
    public static class CommonData {
        public final String gameId;
        public final String userType;
        public final MpayConfig config;

        public CommonData(String gameId, String userType, MpayConfig config) {
            this.gameId = gameId;
            this.userType = userType;
            this.config = config;
        }
    }

    protected CommonData commonData;

    public IntentData() {
    }

    public IntentData(CommonData commonData) {
        this.commonData = commonData;
    }

    public IntentData(Intent intent) {
        IntentData source;
        synchronized (LAUNCHED) {
            source = intent == null ? null : LAUNCHED.get(intent.getStringExtra(EXTRA_KEY));
        }
        if (source == null) {
            return;
        }
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (c.isInstance(source) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(this, field.get(source));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * The screen an Intent opens: ActivityLauncher.start puts the screen's name in as the action.
     * Null for no or an unknown name.
     */
    public static ActivityLauncher.ActivityName getActivityName(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return null;
        }
        try {
            return ActivityLauncher.ActivityName.valueOf(action);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public String getGameId() {
        return commonData.gameId;
    }

    public String getUserType() {
        return commonData.userType;
    }

    public MpayConfig getConfig() {
        return commonData == null ? null : commonData.config;
    }

    /**
     * Puts the key to this object into the Intent that opens a screen.
     */
    public Intent putInto(Intent intent) {
        String key = UUID.randomUUID().toString();
        synchronized (LAUNCHED) {
            LAUNCHED.put(key, this);
        }
        return intent.putExtra(EXTRA_KEY, key);
    }

    public ActivityResultData buildResult(Activity activity, ActivityResultData result) {
        return result;
    }

    /**
     * Returns the result to the screen that opened this one and finishes the activity.
     */
    public void returnResult(Activity activity, ActivityResultData result) {
        buildResult(activity, result).sendResult(activity);
    }
}
