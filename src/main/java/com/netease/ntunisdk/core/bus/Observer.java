package com.netease.ntunisdk.core.bus;

/**
 * Receives the data of the events it is registered for, on the main thread.
 */
public interface Observer {
    void onEvent(Object data);
}
