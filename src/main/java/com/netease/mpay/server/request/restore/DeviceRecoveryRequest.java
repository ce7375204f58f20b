/*
 * Asks the server for backed-up device data. It sends the device id and the two ci values taken
 * from a DeviceDataModule. The response's "data" field is Base64-decoded, then decoded with the
 * same module's dataKey through ByteCodec, then parsed as JSON by RecoveryDataParser.
 */
package com.netease.mpay.server.request.restore;

import android.content.Context;

import com.netease.mpay.login.restore.EmptyRecoveryData;
import com.netease.mpay.login.restore.RecoveryDataParser;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.response.restore.RecoveryResponse;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.widget.ByteCodec;
import com.netease.mpay.widget.DefaultCodec;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRecoveryRequest extends BaseRequest {

    /**
     * The same module supplies the request identifiers and the key used on the reply, so both must
     * belong to one device.
     */
    private final DeviceDataModule deviceStorage;

    public DeviceRecoveryRequest(DeviceDataModule deviceStorage) {
        super(1, "/api/devices/data/recovery");
        this.deviceStorage = deviceStorage;
    }

    @Override
    public ArrayList getParams(Context context) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("device_id", deviceStorage.deviceId));
        params.add(new NameValuePair("ext_ci", deviceStorage.extCi));
        params.add(new NameValuePair("ci_code", deviceStorage.ciCode));
        return params;
    }

    @Override
    public RecoveryResponse parseResponse(Context context, JSONObject object) throws JSONException {
        byte encryptedData[] = DefaultCodec.decodeBase64(getString(object, "data"));
        byte data[] = ByteCodec.decode(encryptedData, deviceStorage.dataKey);
        // If ByteCodec.decode returns null, the result is an empty recovery result instead of an
        // exception.
        if (data == null) {
            return new RecoveryResponse(new EmptyRecoveryData());
        } else {
            // The bytes become a String in the platform default charset. Text that is not valid
            // JSON throws JSONException.
            return new RecoveryResponse(RecoveryDataParser.parse(new JSONObject(new String(data))));
        }
    }
}
