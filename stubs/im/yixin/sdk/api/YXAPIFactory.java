// Stand-in for the Yixin SDK's API factory.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * A registered app's sign-in request opens the Yixin app (when it is on the device), which
 * answers to the app's yxapi.YXEntryActivity with "code" or "error" and the request's
 * transaction and state.
 */
public class YXAPIFactory {
    private static final String YIXIN_PACKAGE = "im.yixin";

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                return !TextUtils.isEmpty(appId) && openYixin() != null;
            }

            @Override
            public boolean sendRequest(SendAuthToYX.Req req) {
                Intent open = openYixin();
                if (TextUtils.isEmpty(appId) || open == null) {
                    return false;
                }
                String app = context.getPackageName();
                Intent reply = new Intent().setClassName(app, app + ".yxapi.YXEntryActivity")
                        .putExtra("transaction", req.transaction).putExtra("state", req.state);
                context.startActivity(open.putExtra("app_id", appId).putExtra("reply", reply).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IYXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("transaction")) {
                    return false;
                }
                SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
                resp.transaction = intent.getStringExtra("transaction");
                resp.state = intent.getStringExtra("state");
                resp.code = intent.getStringExtra("code");
                resp.errStr = intent.getStringExtra("error");
                resp.errCode = resp.code != null ? SendAuthToYX.Resp.ERR_OK : SendAuthToYX.Resp.ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }

            private Intent openYixin() {
                return context.getPackageManager().getLaunchIntentForPackage(YIXIN_PACKAGE);
            }
        };
    }
}
