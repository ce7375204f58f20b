package com.netease.mpay;

/**
 * The role the game last reported for upload: its id and the id of its host (server).
 */
public class RoleHolder {
    private static String roleId;
    private static String hostId;

    public static synchronized void setRole(String roleId, String hostId) {
        RoleHolder.roleId = roleId;
        RoleHolder.hostId = hostId;
    }
}
