package com.netease.mpay.server.response;

/**
 * The accounts tied to a mobile number.
 */
public class RelatedAccounts {

    /** One related account: its user name, login type and the id of its relation to the number. */
    public static class Account {
        public final String username;
        public final int loginType;
        public final String relationId;

        public Account(String username, int loginType, String relationId) {
            this.username = username;
            this.loginType = loginType;
            this.relationId = relationId;
        }
    }
}
