package com.netease.mpay.intent;

/**
 * The order of a scanned code was paid.
 */
public class PaySuccessData extends ActivityResultData {
}
