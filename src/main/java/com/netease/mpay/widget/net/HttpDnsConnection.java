/*
 * Sends HTTP requests through HttpURLConnection, with optional HTTP DNS resolution, and answers
 * web view requests from those fetches. fetch prepares the request and lets HttpDnsAgent swap in a
 * resolved URL. It opens the connection on the default route or on a cellular network from
 * ConnectivityManager, then sets method, headers and POST data and fills a Response.
 * openMobileConnection stores the manager and callback in fields that release unregisters and
 * clears. A second mobile fetch overwrites them, so only the latest callback can be unregistered.
 * init hands the key id and game id to HttpDnsAgent.
 */
package com.netease.mpay.widget.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.widget.BlockingResult;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class HttpDnsConnection extends HttpClientBase {
    /**
     * Set only by openMobileConnection and kept so that release can unregister the cellular
     * network callback. Both are null when no mobile request has been made since the last release.
     */
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     * The callback API exists only from API 21, so older devices skip unregistering. Failures are
     * logged, and the fields are cleared in every case, so a repeated call does nothing.
     */
    @Override
    public void release() {
        if(connectivityManager != null && networkCallback != null) {
            if(Build.VERSION.SDK_INT >= 21) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch(Exception e) {
                    Logger2.logError(e);
                }
            }
        }
        connectivityManager = null;
        networkCallback = null;
    }

    /**
     * True only when the HTTP DNS cache holds an entry for url with isIpPrior set. No entry gives
     * false, and shouldInterceptRequest then leaves the request to the web view.
     */
    @Override
    public boolean isIpPrior(String url) {
        HttpDnsEntry httpDnsEntry = HttpDns.getInstance().getCachedEntry(url);
        return (httpDnsEntry != null) && httpDnsEntry.isIpPrior;
    }

    /**
     * NetworkRequest and ConnectivityManager.requestNetwork need API 21 or later.
     */
    public boolean isNetworkRequestSupported() {
        return (Build.VERSION.SDK_INT >= 21);
    }

    @Override
    public boolean switchDnsMode(String mode) {
        com.netease.ntunisdk.ngplugin.common.StringBuildHelper.logPair("switchDnsMode: ", mode);
        return HttpDnsAgent.switchDnsMode(context, mode);
    }

    /**
     * Asks for a network with internet access over cellular and not Wi-Fi, then blocks the caller
     * for up to 5000 ms until a callback delivers a result. onAvailable opens the connection on
     * that network; losing, lost or unavailable deliver null. If requestNetwork throws, null is
     * returned, and fetch turns null into ConnectionException.
     */
    private HttpURLConnection openMobileConnection(Context ctx, final String url) {
        final BlockingResult result = new BlockingResult().setTimeout(5000L);
        // the connection should be a mobile connection, not a WIFI connection.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        // Stored in fields rather than locals so that release can unregister the callback later.
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                HttpURLConnection conn = null;
                try {
                    // Network.openConnection binds the connection to this cellular network instead
                    // of the default route.
                    conn = (HttpURLConnection) network.openConnection(new URL(url));
                } catch(Exception e) {
                    Logger2.logError(e);
                }
                // Set even when opening failed, so the waiting caller gets a null result instead
                // of waiting out the timeout.
                result.set(conn);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                result.set(null);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                result.set(null);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                result.set(null);
            }
        };
        try {
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        } catch(Exception e) {
            Logger2.logError(e);
            return null;
        }
        // Blocks until one of the callbacks above sets a value or the 5000 ms timeout passes.
        result.await();
        return (HttpURLConnection)result.get();
    }

    @Override
    public Response fetch(HttpRequest request) throws IOException {
        final HttpRequest.PreparedRequest prepared = request.prepare();
        ResolveDnsResult resolveDnsResult = null;
        // HTTP DNS resolution runs only when the request allows it. A null result keeps the
        // prepared URL, and the same result object later wraps the connection.
        if(request.httpDnsEnabled) {
            resolveDnsResult = HttpDnsAgent.resolveDnsResult(prepared.url);
        }
        if(resolveDnsResult != null) {
            prepared.url = resolveDnsResult.url;
        }
        Logger2.log("\n\nfetch: " + prepared.url);
        HttpURLConnection connection = null;
        // A mobile-network request never falls back to the default route. If the API level is
        // below 21, context is null, or no cellular connection arrives, ConnectionException is
        // thrown.
        if(request.isMobileNetwork()) {
            if(isNetworkRequestSupported() && context != null) {
                connection = openMobileConnection(context, prepared.url);
            }
            if(connection == null) {
                throw new ConnectionException();
            }
        } else {
            connection = (HttpURLConnection)(new URL(prepared.url)).openConnection();
        }
        if(resolveDnsResult != null) {
            resolveDnsResult.wrap(connection);
        }
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Method code 0 is GET and 1 is POST. Any other code leaves HttpURLConnection's default of
        // GET.
        if(0 == request.method) {
            connection.setRequestMethod("GET");
        } else if(1 == request.method) {
            connection.setRequestMethod("POST");
        }
        // Keys and values are cast to String. A header that addRequestProperty rejects is logged
        // and skipped, and the rest are still added.
        if(request.headers != null && request.headers.size() > 0) {
            for(Object objkey : request.headers.keySet()) {
                String name = (String)objkey;
                try {
                    connection.addRequestProperty(name, (String) request.headers.get(name));
                } catch(IllegalArgumentException e) {
                    Logger2.logError(e);
                }
            }
        }
        // prepare sets postData only for POST with parameters. setDoOutput must come before
        // getOutputStream. On a write failure the connection is disconnected and the error
        // rethrown, and the stream is closed either way.
        if(prepared.postData != null) {
            Logger2.log("\n\nfetch: post_data: " + new String(prepared.postData));
            connection.setDoOutput(true);
            DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
            try {
                ds.write(prepared.postData);
            } catch(IOException e) {
                connection.disconnect();
                throw e;
            } finally {
                ds.close();
            }
        }
        final Response resp = new Response();
        resp.statusCode = connection.getResponseCode();
        resp.reasonPhrase = connection.getResponseMessage();
        Logger2.log(String.format("fetch resp: code = %d, reason = %s", resp.statusCode, resp.reasonPhrase));
        // HttpURLConnection returns -1 when the response is not valid HTTP.
        if(resp.statusCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        resp.headers = new HashMap<String, String>();
        // getHeaderField(key) returns only the last value of a repeated header, so one value is
        // kept per name.
        for(java.util.Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            resp.headers.put(entry.getKey(), connection.getHeaderField(entry.getKey()));
        }
        try {
            // A missing Content-Type makes split throw, which is logged, and mimeType and encoding
            // stay unset. "text/html; charset=UTF-8" gives "text/html" and "UTF-8".
            String body = connection.getContentType();
            String[] strings = body.split(";");
            if(strings.length > 0) {
                resp.mimeType = strings[0].trim();
            }
            if(strings.length > 1) {
                String param = strings[1].trim();
                if(param.regionMatches(true, 0, "charset=", 0, 8)) {
                    resp.encoding = param.substring(8).trim();
                }
            }
        } catch(Exception e) {
            Logger2.logError(e);
        }
        // getErrorStream can return null, so resp.inputStream may be null.
        try {
            // normal responses (2xx, 3xx)
            resp.inputStream = connection.getInputStream();
        } catch (IOException e) {
            // error responses (4xx, 5xx) throw IOException, read the error stream instead
            resp.inputStream = connection.getErrorStream();
        }
        // The connection is left open; reading and closing resp.inputStream is up to the caller.
        return resp;
    }

    @Override
    public void init(String keyId) {
        Logger2.log("initHttpDns: " + HttpDnsAgent.getVersion() + ", " + keyId);
        HttpDnsAgent.initHttpDns(context, keyId);
        HttpDnsAgent.setJfGameId(AppConfig.suffix);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(HttpRequest webRequest) {
        WebResourceResponse ret = null;
        Response response = null;
        try {
            if(webRequest.httpDnsEnabled && isIpPrior(webRequest.url)) {
                response = fetch(webRequest);
                if(Build.VERSION.SDK_INT >= 21) {
                    ret = new WebResourceResponse(response.mimeType, response.encoding, response.statusCode, response.reasonPhrase, response.headers, response.inputStream);
                } else {
                    ret = new WebResourceResponse(response.mimeType, response.encoding, response.inputStream);
                }
            }
        } catch(IOException e) {
            Logger2.logError(e);
        } catch(Exception ignored) {
            Logger2.logError(ignored);
            if(response != null && response.inputStream != null) {
                try {
                    response.inputStream.close();
                } catch(Exception e) {
                    Logger2.logError(e);
                }
            }
        }
        return ret;
    }
}
