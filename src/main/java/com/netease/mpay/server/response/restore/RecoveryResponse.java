package com.netease.mpay.server.response.restore;

import com.netease.mpay.login.restore.EmptyRecoveryData;

/**
 * The login data the server kept for a device (its guest and users), to restore after a reinstall.
 */
public class RecoveryResponse {
    public final EmptyRecoveryData data;

    public RecoveryResponse(EmptyRecoveryData data) {
        this.data = data;
    }
}
