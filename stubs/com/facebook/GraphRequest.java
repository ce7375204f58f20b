// Stand-in for the Facebook SDK's Graph API request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** A "me" request answers with the token's user (id and name); with no user it answers with no object. */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (accessToken == null || accessToken.getUserId() == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("no user for this token")));
                    return;
                }
                try {
                    callback.onCompleted(new JSONObject().put("id", accessToken.getUserId())
                            .put("name", "Facebook user " + accessToken.getUserId()), new GraphResponse(null));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
