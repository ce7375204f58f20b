/*
 * Builds the queue-server request for one group. getUrl uses the base URL from setKeyAndBaseUrl
 * when it is non-empty, otherwise ServerAddress.getQueueServer(), and appends the request path to
 * it. getParams always sends the group and adds the key only when one is set. setKeyAndBaseUrl has
 * to be called before getUrl and getParams, because both read the fields at call time.
 */
package com.netease.mpay.server.request.queue;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ServerAddress;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

public class QueueRequest extends BaseRequest {

    private String groupId;

    /**
     * Both fields start as null, which means the default queue server is used and no key is sent.
     */
    private String key;
    private String baseUrl;

    public QueueRequest(String groupId) {
        super(0, "/queue");
        this.groupId = groupId;
        key = null;
        baseUrl = null;
    }

    public void setKeyAndBaseUrl(String key, String baseUrl) {
        this.key = key;
        this.baseUrl = baseUrl;
    }

    @Override
    public String getUrl(Activity activity, String deviceId) {
        // A null or empty baseUrl, for example "", falls back to the default queue server address.
        return StringBuildHelper.newBuilder(TextUtils.isEmpty(baseUrl) ? ServerAddress.getQueueServer() : baseUrl).append(path).toString();
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("group", groupId));
        // With a null or empty key the list holds only "group".
        if (!TextUtils.isEmpty(key)) {
            params.add(new NameValuePair("key", key));
        }
        return params;
    }
}
