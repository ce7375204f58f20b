// Stand-in for the QQ SDK's constants (login keys, request code, version).
package com.tencent.connect.common;

public class Constants {
    public static final String SDK_VERSION = "3.5.14.lite";
    public static final String DEFAULT_UIN = "10000";
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "KEY_QRCODE";
    public static final String KEY_RESTORE_LANDSCAPE = "KEY_RESTORE_LANDSCAPE";
}
