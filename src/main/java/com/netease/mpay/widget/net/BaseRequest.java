/*
 * Holds a target URL and an optional parameter list, plus an HTTP DNS flag that starts true and
 * can be turned off through a setter that returns this for chaining.
 */
package com.netease.mpay.widget.net;

import java.util.ArrayList;

/**
 *  An object to be constructed for assembling data source.
 */
public class BaseRequest {
    protected String url;
    protected ArrayList params;
    protected boolean httpDnsEnabled;
    public BaseRequest(String url, ArrayList params) {
        this.url = url;
        this.params = params;
        this.httpDnsEnabled = true;
    }

    public BaseRequest setHttpDnsEnabled(boolean enabled) {
        this.httpDnsEnabled = enabled;
        return this;
    }

    public String buildUrl() {
        StringBuilder encurl = new StringBuilder(url);
        if(params != null && params.size() > 0) {
            String sign = url.contains("?") ? "&" : "?";
            encurl.append(sign).append(UrlUtils.toQueryString(params));
        }
        return encurl.toString();
    }
}
