package com.netease.mpay.server.response;

import java.util.HashMap;

/**
 * The role info the server now holds for the account.
 */
public class RoleUploadResponse {
    public HashMap roleInfo;

    public RoleUploadResponse(HashMap roleInfo) {
        this.roleInfo = roleInfo;
    }
}
