package com.netease.mpay.server;

/**
 * Settings of the game's config that the server gives as numbers.
 */
public class ServerParams {

    /** Whether a login first asks for the rules to be agreed to: 0 not asked, any other value asked. */
    public enum Agreement {
        NONE,
        REQUIRED;

        public static Agreement of(int value) {
            return value == 0 ? NONE : REQUIRED;
        }
    }
}
