/*
 * Wraps a full URL that is returned unchanged by getUrl and has no parameters.
 */
package com.netease.mpay.server.request.web;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;

import java.util.ArrayList;

public class FixedUrlRequest extends BaseRequest {

    private String url;

    public FixedUrlRequest(String url) {
        // The path is empty because getUrl ignores it.
        super(0, "");
        this.url = url;
    }

    @Override
    public ArrayList getParams(Context context) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public String getUrl(Activity activity, String deviceId) {
        return url;
    }
}
