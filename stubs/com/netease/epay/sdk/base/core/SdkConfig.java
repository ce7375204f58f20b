// Stand-in for the NetEase wallet (epay) SDK's configuration.
package com.netease.epay.sdk.base.core;

import android.content.Context;

/** Keeps the address of the wallet's server that the game sets. */
public class SdkConfig {
    private static String epaySdkUrl;

    public static void setEpaySdkUrl(Context context, String url) {
        epaySdkUrl = url;
    }
}
