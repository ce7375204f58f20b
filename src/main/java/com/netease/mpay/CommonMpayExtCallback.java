package com.netease.mpay;

import java.util.Map;

/** The host's hooks into the SDK: its client log channel. */
public interface CommonMpayExtCallback {
    void onSaveClientLog(String key, String log, Map values);
}
