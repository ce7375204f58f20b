// Stand-in for the Mostone sign-in SDK's request and response.
package com.mostone.open.sdk.model;

public class BeanMAuth {
    public static class Req {
    }

    /** resCode: 0 success (authCode set), -2 cancelled, anything else an error. */
    public static class Resp {
        public int resCode;
        public String authCode;

        @Override
        public String toString() {
            return "Resp{resCode=" + resCode + ", authCode=" + authCode + "}";
        }
    }
}
