package com.netease.mpay.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.intent.IntentData;

import java.security.SecureRandom;

/**
 * State of the one third-party authorization in progress: the screen that asked for it, its
 * intent data and the state value sent with the request. The app's auth handler broadcasts the
 * answer with EXTRA_CODE/EXTRA_STATE/EXTRA_ERROR; parseResult checks it against that state (kept
 * across reset, which the screens call before parsing; used up by the answer, so a request that
 * sends none, like DaShen's, is not held to an earlier one's).
 */
public class AuthUtils {
    static final String EXTRA_CODE = "code";
    static final String EXTRA_STATE = "state";
    static final String EXTRA_ERROR = "error";

    static Context context;
    static IntentData intentData;
    private static String state;

    public static void init(Context activity) {
        context = activity.getApplicationContext();
    }

    public static void setIntentData(IntentData data) {
        intentData = data;
    }

    public static void reset() {
        context = null;
        intentData = null;
    }

    /**
     * The code of a broadcast answer; an error, a missing code or a state other than the one
     * generated for the request throws.
     */
    public static String parseResult(Intent intent) throws AuthException {
        String expected = state;
        state = null;
        String error = intent == null ? "no result" : intent.getStringExtra(EXTRA_ERROR);
        if (!TextUtils.isEmpty(error)) {
            throw new AuthException(error);
        }
        if (expected != null && !expected.equals(intent.getStringExtra(EXTRA_STATE))) {
            throw new AuthException("state mismatch");
        }
        String code = intent.getStringExtra(EXTRA_CODE);
        if (TextUtils.isEmpty(code)) {
            throw new AuthException("no code");
        }
        return code;
    }

    public static class AuthException extends Exception {
        public AuthException(String message) {
            super(message);
        }

        public String getErrorMessage() {
            return getMessage();
        }
    }

    /** A fresh random state for one request, remembered for parseResult. */
    public static class AuthStateGenerator {
        private static final SecureRandom RANDOM = new SecureRandom();

        public AuthStateGenerator(Context context) {
        }

        public String generate() {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            state = sb.toString();
            return state;
        }
    }
}
