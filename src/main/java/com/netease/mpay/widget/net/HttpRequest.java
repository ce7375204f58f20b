package com.netease.mpay.widget.net;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.netease.mpay.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  An object to be constructed for assembling data source.
 */
public class HttpRequest extends BaseRequest {
    /**
     * 0 is GET and 1 is POST, matching prepare and HttpDnsConnection.fetch.
     */
    protected int method;
    protected HashMap headers;
    protected int connectTimeout;
    protected int readTimeout;
    protected ListenerConfig listenerConfig;
    protected NetworkType networkType;

    public enum NetworkType {
        DefaultNetwork,
        MobileNetwork
    }

    /**
     * enabled becomes true only after setListener, even when the listener passed is null.
     */
    static public class ListenerConfig {
        boolean enabled = false;
        HttpMethods.HttpCallback listener = null;
        
        /**
         * Sets its listener to HttpMethods.HttpCallback instance.
         * @param listener A HttpMethods.HttpCallback instance.
         * @return The listener configure object.
         */
        public ListenerConfig setListener(HttpMethods.HttpCallback listener) {
            this.enabled = true;
            this.listener = listener;
            return this;
        }
    }

    /**
     * The URL and body as they will be sent. fetch may still replace url with an HTTP DNS result.
     */
    static public class PreparedRequest {
        public String url;
        public byte[] postData;
    }

    /**
     * Returns null for an empty URL, a method other than GET, a non-http(s) scheme, or any
     * exception. Headers are copied, and params stay null.
     */
    static public HttpRequest fromWebRequest(WebResourceRequest webRequest) {
        try {
            if(TextUtils.isEmpty(webRequest.getUrl().toString().trim())) {
                return null;
            }
            int methodCode = HttpMethods.methodCodes.toCode(webRequest.getMethod());
            // only GET (code 0) is handled here
            if(methodCode != 0) {
                Logger2.log("not support HttpDNS in webview for " + webRequest.getMethod());
                return null;
            }
            String scheme = webRequest.getUrl().getScheme();
            if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Map heads = webRequest.getRequestHeaders();
                return new HttpRequest(methodCode, webRequest.getUrl().toString(), (heads == null || heads.size() <= 0) ? null : new HashMap<String, String>(heads), null);
            }
        } catch(NullPointerException e) {
            Logger2.logError(e);
        } catch(Exception e) {
            Logger2.logError(e);
        }
        return null;
    }

    /**
     * A HttpRequest object constructor.
     * @param method The method.
     * @param url The request url.
     * @param headers The headers to be sent to server.
     * @param params The HTTP parameters to be sent.
     */
    public HttpRequest(int method, String url, HashMap headers, ArrayList params) {
        super(url, params);
        this.method = method;
        this.headers = headers;
        // Defaults are a 10 s connect timeout, a 15 s read timeout, and the default network.
        this.connectTimeout = 10000;
        this.readTimeout = 15000;
        this.listenerConfig = new ListenerConfig();
        this.networkType = NetworkType.DefaultNetwork;
    }

    /**
     * Sets the connection timeout.
     * @param connectTimeout The milliseconds of the timeout value.
     * @return HttpRequest
     */
    public HttpRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Sets the socket timeout.
     * @param readTimeout The milliseconds of the timeout value.
     * @return HttpRequest
     */
    public HttpRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setNetworkType(NetworkType networkType) {
        // A null argument falls back to DefaultNetwork, so networkType is never null after this
        // call.
        this.networkType = (networkType != null ? networkType : NetworkType.DefaultNetwork);
        return this;
    }

    public boolean isMobileNetwork() {
        return NetworkType.MobileNetwork == networkType;
    }

    /**
     * Sets its listener to HttpMethods.HttpCallback instance.
     * @param listener A HttpMethods.HttpCallback instance.
     * @return HttpRequest
     */
    public HttpRequest setCallback(HttpMethods.HttpCallback listener) {
        if(this.listenerConfig == null) {
            this.listenerConfig = new ListenerConfig();
        }
        this.listenerConfig.setListener(listener);
        return this;
    }

    public PreparedRequest prepare() throws UnsupportedEncodingException {
        PreparedRequest ret = new PreparedRequest();
        ret.url = this.url;
        ret.postData = null;
        // POST sends params as a UTF-8 form body and leaves the URL as is. GET appends them to the
        // URL. Other codes send neither.
        if(1 == method) {
            if(params != null && params.size() > 0) {
                String line = UrlUtils.toQueryString(params,"UTF-8");
                ret.postData = line.getBytes("UTF-8");
            }
        } else if(0 == method) {
            ret.url = this.buildUrl();
        }
        return ret;
    }
}
