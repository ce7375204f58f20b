// Stand-in for the mcount analytics SDK's agent (one per app key and channel).
package com.netease.mcount;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the events in memory, each with the basic info, the current transaction id and its time (shifted by the
 * server offset), prints each as handed in ("[mcount] TYPE PARAMS" on System.out) and writes them to the log in
 * debug mode. There is no collection server here: uploadLog only logs how many events are waiting. Automatic
 * click tracking of views is not done.
 */
public class MCountAgent {
    private static final String TAG = "MCount";
    private static final Map<String, MCountAgent> AGENTS = new HashMap<>();

    private final String appKey;
    private final String channel;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Object> basicInfo = new HashMap<>();
    private boolean debugMode;
    private String appUniqueId;
    private long timeOffsetSec;
    private String transactionId;
    private String currentPage;
    private ViewClickListener viewClickListener;

    private MCountAgent(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    public static synchronized MCountAgent getInstance(String appKey, String channel) {
        String key = appKey + "|" + channel;
        MCountAgent agent = AGENTS.get(key);
        if (agent == null) {
            agent = new MCountAgent(appKey, channel);
            AGENTS.put(key, agent);
        }
        return agent;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** The stand-in keeps no map file, so there is nothing to encrypt. */
    public void setMapFileEncryptInDebug(boolean encrypt) {
    }

    /** Sessions are not timed by the stand-in. */
    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public synchronized void setBasicEventInfoMap(Map<String, Object> info) {
        basicInfo.clear();
        if (info != null) {
            basicInfo.putAll(info);
        }
    }

    public synchronized void setAppUniqueId(String appUniqueId) {
        this.appUniqueId = appUniqueId;
    }

    public synchronized void setTimeOffsetSec(long offsetSec) {
        this.timeOffsetSec = offsetSec;
    }

    public synchronized String getCurrentTransactionId() {
        return transactionId;
    }

    public synchronized void clearCurrentTransactionId() {
        transactionId = null;
    }

    public synchronized void startTransaction(Context context) {
        transactionId = UUID.randomUUID().toString();
    }

    public synchronized void logPageSwitch(Context context, String pageTag) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", currentPage);
        params.put("to", pageTag);
        currentPage = pageTag;
        record("page_switch", params);
    }

    public synchronized void logEvent(Context context, String type, Map<String, Object> params) {
        record(type, params);
    }

    public synchronized void logError(Context context, String errorInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("error", errorInfo);
        record("error", params);
    }

    public synchronized void uploadLog(Context context) {
        Log.i(TAG, appKey + "/" + channel + ": " + events.size() + " events kept, no server to upload to");
    }

    public void hookPopupWindowViewsClicked(PopupWindow popupWindow) {
    }

    public void trackAdapterViewClicked(AdapterView viewGroup, List<String> buttonNames) {
    }

    public void trackRecyclerViewClicked(RecyclerView viewGroup, List<String> buttonNames) {
    }

    public void trackViewClicked(View view, String pageCode) {
    }

    private void record(String type, Map<String, Object> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("time", System.currentTimeMillis() / 1000 + timeOffsetSec);
            event.put("transaction_id", transactionId);
            event.put("app_unique_id", appUniqueId);
            for (Map.Entry<String, Object> entry : basicInfo.entrySet()) {
                event.put(entry.getKey(), entry.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    event.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "event not recorded: " + e);
            return;
        }
        events.add(event);
        System.out.println("[mcount] " + type + " " + new JSONObject(params == null ? new HashMap<>() : params));
        if (debugMode) {
            Log.d(TAG, event.toString());
        }
    }
}
