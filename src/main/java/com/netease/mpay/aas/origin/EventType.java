package com.netease.mpay.aas.origin;

/**
 * The kinds of event sent to the anti-addiction server; each has its own path there.
 */
public enum EventType {
    CHECK("role/check"),
    ENTER("role/enter"),
    TIMING("role/timing"),
    QUIT("role/quit"),
    QUERY("realname/query"),
    CHECK_QUERY("realname/check");

    public final String path;

    EventType(String path) {
        this.path = path;
    }
}
