package com.netease.mpay;

public interface QrCodeScannerCallback {
    void onFinish(int code);
}
