// Stand-in for the Yixin SDK's API factory.
package im.yixin.sdk.api;

import android.content.Context;

/** Yixin is not on this device: registering and sending a request both fail. */
public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(SendAuthToYX.Req req) {
                return false;
            }
        };
    }
}
