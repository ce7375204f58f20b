// Stand-in for the mcount analytics SDK's client log agent (login-flow logs, transaction ids).
package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the client logs in memory, prints each ("[clientlog] JSON" on System.out) and writes them to the log; the ids
 * are made when first asked for.
 */
public class ClientLogAgent {
    private static final String TAG = "MCountClientLog";
    private static final ClientLogAgent INSTANCE = new ClientLogAgent();

    private final List<String> logs = new ArrayList<>();
    private MCountConfig config;
    private String transId;
    private String uniTransactionId;

    public static ClientLogAgent getInst() {
        return INSTANCE;
    }

    public synchronized void initMCount(Context context, MCountConfig config) {
        this.config = config;
        this.transId = null;
    }

    public synchronized String getTransId() {
        if (transId == null) {
            transId = UUID.randomUUID().toString();
        }
        return transId;
    }

    public synchronized String getUniTransactionId() {
        if (uniTransactionId == null) {
            uniTransactionId = UUID.randomUUID().toString();
        }
        return uniTransactionId;
    }

    /** Starts a new uni transaction: the next getUniTransactionId returns a fresh id. */
    public synchronized void startUniTransaction() {
        uniTransactionId = UUID.randomUUID().toString();
    }

    /** The agent has no configuration (no app key), so its channel cannot send. */
    public synchronized boolean isDisabled() {
        return config == null;
    }

    public void saveClientLog(Context context, Map<String, Object> data) {
        saveClientLog(context, new JSONObject(data).toString());
    }

    public synchronized void saveClientLog(Context context, String json) {
        String appKey = config == null ? null : config.appKey;
        logs.add(json);
        System.out.println("[clientlog] " + json);
        Log.d(TAG, appKey + " trans=" + getTransId() + " " + json);
    }
}
