package com.netease.mpay.intent;

/**
 * A scanned code was only to be read, not paid.
 */
public class ScanCodeResultData extends ActivityResultData {
}
