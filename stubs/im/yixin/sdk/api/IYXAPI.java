// Stand-in for the Yixin SDK's API interface.
package im.yixin.sdk.api;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(SendAuthToYX.Req req);
}
