package com.netease.mpay.aas.origin.net;

/**
 * What the sender got back for one event: the parsed reply.
 */
public class UploadResult {
    public final BaseResponse response;

    public UploadResult(BaseResponse response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return String.valueOf(response);
    }
}
