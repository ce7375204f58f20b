package com.netease.mpay.except;

/**
 * A runtime permission the caller needs is not granted; the message is the permission's name.
 */
public class PermissionException extends Exception {
    public PermissionException(String permission) {
        super(permission);
    }
}
