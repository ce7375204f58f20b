package com.netease.mpay.server.request.restore;

import android.content.Context;

import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.widget.ByteCodec;
import com.netease.mpay.widget.DefaultCodec;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

/**
 * Stores the device's restore data at the server: the JSON text encoded with the device
 * dataKey, then Base64 (DeviceRecoveryRequest reads it back).
 */
public class DeviceUploadRequest extends BaseRequest {
    private final DeviceDataModule deviceStorage;
    private final String json;

    public DeviceUploadRequest(DeviceDataModule deviceStorage, String json) {
        super(1, "/api/devices/data/upload");
        this.deviceStorage = deviceStorage;
        this.json = json;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceStorage.deviceId));
        params.add(new NameValuePair("ext_ci", deviceStorage.extCi));
        params.add(new NameValuePair("ci_code", deviceStorage.ciCode));
        params.add(new NameValuePair("data", DefaultCodec.encodeBase64(ByteCodec.encode(json.getBytes(), deviceStorage.dataKey))));
        return params;
    }
}
