// Stand-in for the Yixin SDK's handler of the answers the Yixin app sends back.
package im.yixin.sdk.api;

public interface IYXAPIEventHandler {
    void onResp(SendAuthToYX.Resp resp);
}
