package com.netease.mpay;

import android.app.Activity;

/** The host SDK that shows and records the user protocol. */
public interface UserProtocolCallback {
    /** Returns true when it showed the protocol itself. */
    boolean showProtocol(Activity activity, boolean global);

    void saveConfirmByUid(String uid);
}
