package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.UserInfoResponse;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Uploads the device's info and the SDK settings of the game; answered with the info version the
 * server now holds.
 */
public class UserInfoRequest extends BaseRequest {
    String deviceId;
    DeviceDataModule deviceData;
    String sdkConfig;

    public UserInfoRequest(String deviceId, DeviceDataModule deviceData, String sdkConfig) {
        super(1, "/api/devices/user_info");
        this.deviceId = deviceId;
        this.deviceData = deviceData;
        this.sdkConfig = sdkConfig;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("udid", deviceData.udid));
        params.add(new NameValuePair("version", String.valueOf(deviceData.userInfoVersion)));
        if (sdkConfig != null) {
            params.add(new NameValuePair("sdk_config", sdkConfig));
        }
        return params;
    }

    @Override
    public UserInfoResponse parseResponse(Context context, JSONObject response) {
        return new UserInfoResponse(optInt(response, "version", 0));
    }
}
