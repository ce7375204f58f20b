// Stand-in for the Yixin SDK's API interface.
package im.yixin.sdk.api;

import android.content.Intent;

public interface IYXAPI {
    boolean registerApp();

    boolean sendRequest(SendAuthToYX.Req req);

    /** Reads the Yixin app's answer from the intent it opened the app's entry screen with. */
    boolean handleIntent(Intent intent, IYXAPIEventHandler handler);
}
