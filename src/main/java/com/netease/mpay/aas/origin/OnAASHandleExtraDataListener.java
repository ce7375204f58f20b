package com.netease.mpay.aas.origin;

/**
 * The host's handler of extra data requests, held by AntiAddiction for its host.
 */
public interface OnAASHandleExtraDataListener {
}
