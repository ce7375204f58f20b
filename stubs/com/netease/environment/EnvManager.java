// Stand-in for NetEase's text review SDK (nicknames and chat words checked by its server).
package com.netease.environment;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reviews text against a small word list, case-insensitively. Each answer is JSON: code 0 passes,
 * code 1 is refused and names the word found, code -1 means initSDK was not called.
 */
public class EnvManager {
    private static final String TAG = "EnvManager";
    private static final String[] BLOCKED = {"fuck", "shit", "外挂", "代练", "赌博", "色情"};

    private static boolean initialized;
    private static boolean log;

    public static void initSDK(Context context, String appId, String appKey, String region) {
        initialized = true;
    }

    public static void enableLog(boolean enable) {
        log = enable;
    }

    public static String reviewNicknameV2(String nickname) {
        return review(nickname);
    }

    /** The text comes first; the channel and level do not change the word list. */
    public static String reviewWordsV2(String text, String channel, String level) {
        return review(text);
    }

    private static String review(String text) {
        JSONObject answer = new JSONObject();
        try {
            if (!initialized) {
                answer.put("code", -1);
            } else {
                String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
                String hit = null;
                for (String word : BLOCKED) {
                    if (lower.contains(word)) {
                        hit = word;
                        break;
                    }
                }
                answer.put("code", hit == null ? 0 : 1);
                if (hit != null) {
                    answer.put("word", hit);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (log) {
            Log.d(TAG, "review: " + answer);
        }
        return answer.toString();
    }
}
