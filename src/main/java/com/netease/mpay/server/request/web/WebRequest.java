/*
 * Base class for page requests, with parameter builders that layer on one another. getDeviceParams
 * returns device_id, getCommonParams adds opt_fields to that, and getEncryptedParams adds the
 * Base64 of the buffer encoded with a key as "params".
 */
package com.netease.mpay.server.request.web;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.server.request.login.LoginRequest;
import com.netease.mpay.widget.ByteCodec;
import com.netease.mpay.widget.DefaultCodec;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

abstract public class WebRequest extends BaseRequest {

    public WebRequest(String url) {
        super(0, url);
    }

    public ArrayList getDeviceParams(String deviceId) {
        ArrayList l = new ArrayList();
        l.add(new NameValuePair("device_id", deviceId));
        return l;
    }

    public ArrayList getCommonParams(String deviceId) {
        ArrayList l = getDeviceParams(deviceId);
        l.add(new NameValuePair("opt_fields", LoginRequest.getOptFields()));
        return l;
    }

    /**
     * data is the key and buffer is the plaintext.
     */
    public ArrayList getEncryptedParams(String deviceId, byte[] data, byte[] buffer) {
        ArrayList l = getCommonParams(deviceId);

        try {
            // A null buffer leaves just device_id and opt_fields.
            if (null != buffer) {
                // the body is encrypted with the device key before being sent
                byte[] encode = ByteCodec.encode(buffer, data);
                l.add(new NameValuePair("params", DefaultCodec.encodeBase64(encode)));
            }
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }

        return l;
    }
}
