// Stand-in for the Sina Weibo SDK's factory of the interface to the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * A registered app's share opens the Weibo app (when it is on the device), where the person shares
 * or cancels; the app answers to the activity that sent the request (the API's context) with the
 * request's transaction and "code" (shared) or "error".
 */
public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return !TextUtils.isEmpty(appKey) && openWeibo() != null;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                Intent open = openWeibo();
                if (TextUtils.isEmpty(appKey) || open == null) {
                    return false;
                }
                Intent reply = new Intent().setClassName(context, context.getClass().getName())
                        .putExtra(EXTRA_TRANSACTION, request.transaction)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                String text = request.multiMessage.textObject == null ? "" : request.multiMessage.textObject.text;
                context.startActivity(open.putExtra("app_key", appKey).putExtra("ask", "share \"" + text + "\"")
                        .putExtra("reply", reply).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.errCode = intent.getStringExtra("code") != null ? ERR_OK : ERR_CANCEL;
                resp.errMsg = intent.getStringExtra("error");
                handler.onResponse(resp);
                return true;
            }

            private Intent openWeibo() {
                return context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
            }
        };
    }
}
