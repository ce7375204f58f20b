// Stand-in for the YiDun liveness detection SDK (face actions seen by the front camera).
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Detection needs a front camera and YiDun's checking service. Without a business id the start reports an
 * error; otherwise the camera is never ready here, so the start reports not ready, unless the harness said
 * the person passes ({@link #personPasses}): then the next start asks two actions, sees them done and
 * passes with a token of the business id.
 */
public class AliveDetector {
    private static final String TAG = "AliveDetector";
    private static final int ERROR_NOT_INITIALIZED = -1;
    private static AliveDetector instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String businessId;
    private DetectedListener listener;
    private boolean debugMode;
    private int sensitivity;
    private long timeoutMillis;
    private boolean detecting;
    private static boolean passes;

    /** The person in front of the camera does the actions of the next detection. */
    public static String personPasses() {
        passes = true;
        return "passes";
    }

    public static synchronized AliveDetector getInstance() {
        if (instance == null) {
            instance = new AliveDetector();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Context context, NISCameraPreview preview, String businessId) {
        this.context = context;
        this.businessId = businessId;
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setTimeOut(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void startDetect() {
        final DetectedListener target = listener;
        if (target == null || detecting) {
            return;
        }
        detecting = true;
        final boolean initialized = context != null && !TextUtils.isEmpty(businessId);
        final boolean passed = initialized && passes;
        passes = passes && !passed;
        if (debugMode) {
            Log.d(TAG, "startDetect: initialized=" + initialized + ", timeout=" + timeoutMillis);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detecting = false;
                if (!initialized) {
                    target.onError(ERROR_NOT_INITIALIZED, "not initialized", "business id is empty");
                } else if (passed) {
                    target.onReady(true);
                    ActionType[] actions = {ActionType.ACTION_STRAIGHT_AHEAD, ActionType.ACTION_BLINK_EYES, ActionType.ACTION_PASSED};
                    target.onActionCommands(actions);
                    for (ActionType action : actions) {
                        target.onStateTipChanged(action, action.name());
                    }
                    target.onCheck();
                    target.onPassed(true, businessId + ":" + UUID.randomUUID());
                } else {
                    target.onReady(false);
                }
            }
        });
    }

    public void stopDetect() {
        detecting = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopDetect();
        listener = null;
        context = null;
    }
}
