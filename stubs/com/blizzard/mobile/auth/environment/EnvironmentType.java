// Stand-in for the Blizzard mobile sign-in SDK's region id type.
package com.blizzard.mobile.auth.environment;

public final class EnvironmentType {
    private final String value;

    private EnvironmentType(String value) {
        this.value = value;
    }

    /** Throws IllegalArgumentException for an empty region id. */
    public static EnvironmentType fromString(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("empty region id");
        }
        return new EnvironmentType(value);
    }

    public String getValue() {
        return value;
    }
}
