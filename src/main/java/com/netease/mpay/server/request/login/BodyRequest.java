package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login whose params travel as one JSON body, with the app that sends it: its package name and
 * the digest of its signing certificate, for the server to tell the game's own app.
 */
public abstract class BodyRequest extends LoginRequest {
    private final String bundleId;
    private final byte[] digest;

    public BodyRequest(String path, String bundleId, byte[] digest) {
        super(1, path);
        this.bundleId = bundleId;
        this.digest = digest;
    }

    public abstract void fillBody(JSONObject body) throws JSONException;

    @Override
    public void addParams(ArrayList<NameValuePair> params) {
    }

    @Override
    public JSONObject getJsonBody(Context context) {
        JSONObject body = new JSONObject();
        try {
            fillBody(body);
            body.put("bundle_id", bundleId);
            body.put("app_digest", digest == null ? null : AppNameUtil.encode(digest));
            body.put("opt_fields", getOptFields());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}
