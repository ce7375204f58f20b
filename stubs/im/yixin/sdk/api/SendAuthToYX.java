// Stand-in for the Yixin SDK's sign-in request.
package im.yixin.sdk.api;

public class SendAuthToYX {
    public static class Req {
        public String transaction;
        public String state;
    }
}
