/*
 * Wraps a few Weibo status-posting endpoints. Each public method builds a WeiboParameters set,
 * then the private request helper adds the access token captured at construction. The helper hands
 * the call to the SDK's asynchronous runner, so results arrive only through the supplied listener.
 */
package com.netease.ntsharesdk.platform;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class HttpSinaWeiboAPI {
    public static final String API_SERVER = "https://api.weibo.com/";

    public static final String HTTPMETHOD_POST = "POST";
    public static final String HTTPMETHOD_GET = "GET";

    private static final String URL_USERS = API_SERVER + "/users";
    private static final String URL_ACCOUNT = API_SERVER + "/account";
    private static final String URL_STATUSES = API_SERVER + "/statuses";

    private Oauth2AccessToken oAuth2accessToken;

    /**
     * Token string extracted once in the constructor; it stays null when the constructor receives
     * null.
     */
    private String accessToken;

    public HttpSinaWeiboAPI(final Oauth2AccessToken accessToken) {
        this.oAuth2accessToken = accessToken;
        if (null != accessToken) {
            this.accessToken = accessToken.getToken();
        }
    }

    private void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Writes the token into the caller's parameter object itself, so every endpoint call
        // carries it without each method repeating it.
        params.put("access_token", accessToken);
        AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
    }

    public void update(String status, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("status", status);
        request(URL_STATUSES + "/update.json", params, HTTPMETHOD_POST, listener);
    }

    public void upload(String status, String filePath, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("status", status);
        // The image goes as the pic parameter holding the given file path, next to the status
        // text.
        params.put("pic", filePath);
        request(URL_STATUSES + "/upload.json", params, HTTPMETHOD_POST, listener);
    }

    public void updateImgWithURL(String status, String url, RequestListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.put("status", status);
        // Unlike upload, the image is referenced by URL rather than a local path.
        params.put("url", url);
        request(URL_STATUSES + "/upload_url_text.json", params, HTTPMETHOD_POST, listener);
    }
}
