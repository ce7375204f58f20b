// Stand-in for the Yixin SDK's sign-in request and answer.
package im.yixin.sdk.api;

public class SendAuthToYX {
    public static class Req {
        public String transaction;
        public String state;
    }

    /** errCode: ERR_OK with the code, else an error (errStr). */
    public static class Resp {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;

        public int errCode;
        public String errStr;
        public String code;
        public String transaction;
        public String state;
    }
}
