package com.netease.ntunisdk.core.bus;

/**
 * One event on its way: its name and data, and the observer a copy is delivered to.
 */
public final class EventTask {
    public final String event;
    public final Object data;
    public Observer observer;

    public EventTask(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public EventTask(EventTask task) {
        this(task.event, task.data);
    }

    @Override
    public String toString() {
        return "EventTask{event=" + event + ", data=" + data + ", observer=" + observer + "}";
    }
}
