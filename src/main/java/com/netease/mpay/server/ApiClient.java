package com.netease.mpay.server;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.HttpClientBase;
import com.netease.mpay.widget.net.HttpMethods;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.UrlUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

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
        final JSONObject jsonBody = request.getJsonBody(activity);
        HashMap headers = request.getHeaders(activity);
        if (jsonBody != null) {
            headers = headers == null ? new HashMap() : headers;
            headers.put("Content-Type", "application/json; charset=UTF-8");
        }
        HttpRequest httpRequest = new HttpRequest(request.getMethod(), request.getUrl(activity, null), headers,
                request.getBody(activity, null, null, null)) {
            @Override
            public PreparedRequest prepare() throws UnsupportedEncodingException {
                PreparedRequest prepared = super.prepare();
                if (jsonBody != null) {
                    prepared.postData = jsonBody.toString().getBytes("UTF-8");
                }
                return prepared;
            }
        };
        int status;
        String body;
        try {
            HttpClientBase.Response response = HttpMethods.getInstance().fetch(httpRequest);
            status = response.statusCode;
            body = response.inputStream == null ? "" : new String(UrlUtils.readStream(response.inputStream), "UTF-8");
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
