package com.netease.mpay.server;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a BaseRequest to the account server and hands back what the request parses from the JSON
 * reply. A reply with an HTTP error status carries {"code", "reason"} and becomes an ApiException
 * with that code and the reply as its JSON body. A failed connection or a reply that is no JSON
 * becomes an ApiException with ErrorCodes.NETWORK.
 */
public class ApiClient {

    protected Activity activity;
    protected String appId;
    protected String channel;

    public ApiClient(Activity activity, String appId, String channel) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
    }

    public static class WebContent {
        public final String content;

        WebContent(String content) {
            this.content = content;
        }
    }

    public Object execute(BaseRequest request) throws ApiException {
        String url = request.getUrl(activity, null);
        ArrayList params = request.getBody(activity, null, null, null);
        String query = params == null || params.isEmpty() ? null : UrlUtils.toQueryString(params);
        JSONObject jsonBody = request.getJsonBody(activity);
        int status;
        String body;
        try {
            if (request.getMethod() == 0 && query != null) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.toString().getBytes("UTF-8"));
                out.close();
            } else if (request.getMethod() == 1 && query != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : new String(UrlUtils.readStream(in), "UTF-8");
            connection.disconnect();
        } catch (IOException e) {
            throw new ApiException(ErrorCodes.NETWORK, activity.getString(R.string.netease_mpay__network_err_server));
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            throw new ApiException(ErrorCodes.NETWORK, activity.getString(R.string.netease_mpay__network_err_server_read));
        }
        if (status < 200 || status >= 300) {
            String reason = json.has("reason") ? json.optString("reason") : activity.getString(R.string.netease_mpay__network_err_server_status);
            throw new ApiException(json.optInt("code", status), reason).setJsonBody(json);
        }
        try {
            return request.parseResponse(activity, json);
        } catch (JSONException e) {
            throw new ApiException(ErrorCodes.NETWORK, activity.getString(R.string.netease_mpay__network_err_server_read)).setJsonBody(json);
        }
    }

    /**
     * A page request is not fetched here: the content is its URL with the params, for a web view
     * or a QR code to open.
     */
    public WebContent executeWeb(BaseRequest request) {
        String url = request.getUrl(activity, null);
        ArrayList params = request.getBody(activity, null, null, null);
        if (params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + UrlUtils.toQueryString(params);
        }
        return new WebContent(url);
    }
}
