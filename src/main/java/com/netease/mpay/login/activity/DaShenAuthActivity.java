package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.deeplink.DeepLinkHelper;
import com.netease.mpay.intent.DaShenAuthIntent;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.DeviceLoginTask;
import com.netease.mpay.widget.AnalyticsTracker;

public class DaShenAuthActivity extends ApiAuthLoginActivity<DaShenAuthIntent> {
    /**
     * Holds whatever code the last DaShenAuthIntent carried, possibly empty; null until
     * canSendRequest reads one.
     */
    private String authCode;

    public DaShenAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean canSendRequest() {
        // An empty suffix leaves nothing to put in the from parameter, so the request is refused
        // before the intent is inspected.
        String from = DeepLinkHelper.getSchemeSuffix(activity);
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        try {
            if (intentData instanceof DaShenAuthIntent) {
                authCode = ((DaShenAuthIntent) intentData).authCode;
                if (TextUtils.isEmpty(authCode)) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(new Uri.Builder().scheme("neteaseglauthlogin").authority("applinks")
                            .appendQueryParameter("action", "authlogin")
                            .appendQueryParameter("code", authCode)
                            .appendQueryParameter("from", from)
                            .build());
                    // resolveActivity returns null when no installed app handles the scheme;
                    // returning false then keeps startActivity from throwing
                    // ActivityNotFoundException.
                    if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        return false;
                    } else {
                        activity.startActivity(intent);
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception while building or starting the link is logged and falls through to the
            // final false.
            Logger2.log(e);
        }
        return false;
    }

    @Override
    public DaShenAuthIntent parseIntent(Intent intent) {
        return new DaShenAuthIntent(intent);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.DaShenAuthBroadCast";
    }

    @Override
    public String getPageName3() {
        return AnalyticsTracker.EventKeys.key24;
    }

    @Override
    public void deliverAuthCode(final String authCode, final AccountLoginTask2.LoginCallback callback) {
        // Uses this.authCode, the value captured by canSendRequest, rather than the authCode
        // parameter.
        new DeviceLoginTask(activity, ((DaShenAuthIntent) intentData).getGameId(),
                ((DaShenAuthIntent) intentData).getUserType(),
                ((DaShenAuthIntent) intentData).getLoginParams(),
                this.authCode,
                callback).execute();
    }
}
