package com.netease.mpay.server.response;

/** The accounts related to a mobile number, as the related-login list shows them. */
public class RelatedUsersResponse {
    public static class User {
        public int loginType;
        public String name;
        public String userId;
    }
}
