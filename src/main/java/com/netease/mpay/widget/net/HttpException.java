package com.netease.mpay.widget.net;

/** A request that cannot be sent as built (its URL or body). */
public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
