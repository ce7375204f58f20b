// Stand-in for the Blizzard mobile sign-in SDK's error.
package com.blizzard.mobile.auth.error;

public class BlzMobileAuthError {
    private final int code;
    private final String message;

    public BlzMobileAuthError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BlzMobileAuthError{code=" + code + ", message=" + message + "}";
    }
}
