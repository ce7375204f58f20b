package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * A POST about this device in the game, before any account is logged in: the game id and the
 * device id are its first params.
 */
public abstract class GameDeviceRequest extends BaseRequest {
    String gameId;
    String deviceId;

    protected GameDeviceRequest(String path, String gameId, String deviceId) {
        super(1, path);
        this.gameId = gameId;
        this.deviceId = deviceId;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("game_id", gameId));
        params.add(new NameValuePair("device_id", deviceId));
        return params;
    }
}
