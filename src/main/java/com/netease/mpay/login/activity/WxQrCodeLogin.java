/*
 * Logs in with a Weixin QR code scanned in the Weixin app. onCreate reads the app id from config
 * entry 9, then fetchSignInfo asks the server for a nonce, timestamp and signature.
 * startWeixinAuth feeds these to a DiffDevOAuth session, which calls onAuthGotQrcode with an image
 * to show and onAuthFinish with an auth code. A good code goes to ServerAuthLoginTask and the
 * result returns through the login intent. Failures show a dialog whose retry restarts at
 * fetchSignInfo and whose cancel leaves through StringBuildHelper.launchIntent.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.ServerAuthLoginTask;
import com.netease.mpay.task.WeixinSignInfoTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.QrCodeView;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.HashMap;

public class WxQrCodeLogin extends AbstractLoginActivity2 implements OAuthListener {
    /**
     * Read in onCreate and reused for the sign-info task, the auth call and the server login, so
     * all three use one id.
     */
    private String appId;
    /**
     * Assigned in startWeixinAuth, so it stays null until the first sign-info request succeeds.
     */
    private IDiffDevOAuth diffDevOAuth;
    /**
     * Becomes true only once a QR image has been decoded and shown, and is cleared each time a new
     * auth starts. onAuthFinish reads it to choose the error text.
     */
    private boolean qrCodeLoginFailed = false;

    public WxQrCodeLogin(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without a String app id the flow cannot start, so the intent goes to launchIntent and no
        // sign info is fetched.
        Object res = SdkFeatureChecker.getConfigValue(activity, 9);
        if (res instanceof String) {
            appId = (String) res;
        } else {
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
            return;
        }

        fetchSignInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Detaches the listener of an auth session started earlier, if there is one.
        if (diffDevOAuth != null) {
            diffDevOAuth.detach();
        }
    }

    @Override
    public LoginIntent2 parseIntent(Intent intent) {
        return new LoginIntent2(intent);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Logger2.info("WxQrCodeLogin: weixinQrCode : onAuthFinish: " + errCode + " " + authCode);
        // Success needs both the OK error code and a non-empty auth code; an OK result with an
        // empty code takes the failure branch.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK && !TextUtils.isEmpty(authCode)) {
            AnalyticsTracker.reportThirdAppResult(activity, "weixin_qr", "success");
            // The first argument is 0 on success here and 1 on failure or cancel elsewhere in this
            // class.
            LoginLogTracer.traceLoginSpecTypeDone(0, 0);
            loginWithCode(authCode);
        } else {
            // Timeout gets the expiry text. Any other error gets the login-failed text if a QR
            // image had been shown, and otherwise the QR-fetch-failed text. For example, an error
            // before any image arrives leaves the flag false and picks the second text.
            if (errCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                showErrorDialog(ResourceUtils.getString(activity, R.string.netease_mpay__login_qr_code_expired_tips));
            } else {
                showErrorDialog(ResourceUtils.getString(activity, qrCodeLoginFailed ? R.string.netease_mpay__login_qr_code_login_failed_tips : R.string.netease_mpay__login_qrcode_failed_tips));
            }
            // The raw error code is reported under the key errorCode with the result fail.
            HashMap<String, Object> detailResult = new HashMap<>();
            detailResult.put("errorCode", errCode);
            AnalyticsTracker.reportThirdAppData(activity, "weixin_qr", "fail", detailResult);
            LoginLogTracer.traceLoginSpecTypeDone(1, 0);
        }
    }


    @Override
    public void onAuthGotQrcode(String s, byte[] imgBuf) {
        StringBuildHelper.logPair("WxQrCodeLogin: weixinQrCode : onAuthGotQrcode: ", s);
        // A missing buffer, or one BitmapFactory cannot decode, leaves the QR flow through
        // launchIntent rather than showing the retry dialog.
        if (imgBuf == null) {
            AnalyticsTracker.reportThirdAppWithExtra(activity, "weixin_qr", "fail", "imgBuf is null");
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.length, new BitmapFactory.Options());
        if (bitmap == null) {
            AnalyticsTracker.reportThirdAppWithExtra(activity, "weixin_qr", "fail", "bitmap is null");
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
            return;
        }
        // Marks that a QR image is on screen, so later failures use the login-failed text.
        qrCodeLoginFailed = true;
        showQrCode(bitmap);
    }

    @Override
    public void onQrcodeScanned() {
        Logger2.info("WxQrCodeLogin: weixinQrCode : onQrcodeScanned");
    }

    private void startWeixinAuth(WeixinSignInfo signInfo) {
        AnalyticsTracker.reportThirdAppFinish(activity, "weixin_qr");
        LoginLogTracer.traceLoginSpecTypeStart();
        // The session is fetched again on every start and the flag is cleared, so a retry begins
        // with no QR image marked as shown.
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        qrCodeLoginFailed = false;
        // The server-provided nonce, timestamp and signature accompany the request, and this
        // object receives the QR and finish callbacks.
        diffDevOAuth.auth(appId, "snsapi_userinfo", signInfo.nonceStr, signInfo.timestamp, signInfo.signature, this);
    }

    private void loginWithCode(String code) {
        // Exchanges the auth code for an account login with the same app id. On success the
        // username and response return through the login intent; an error opens the retry dialog.
        new ServerAuthLoginTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(), ((LoginIntent2) intentData).getLoginParams(), code, appId, new AccountLoginTask2.LoginCallback() {

            @Override
            public void onSuccess(String username, LoginResponse resp) {
                Logger2.info("WxQrCodeLogin: serverAuthLogin : login success");
                ((LoginIntent2) intentData).returnResult(activity, new LoginResultData(username, resp));
            }

            @Override
            public void onError(TaskCallback.TaskError error, String errMsg) {
                showErrorDialog(errMsg);
            }
        }).execute();
    }

    private void fetchSignInfo() {
        // Runs with a progress indicator enabled. On success the result is cast to WeixinSignInfo
        // and the QR auth starts; errors show the retry dialog.
        new WeixinSignInfoTask(activity, ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(), appId, new TaskCallback() {
            @Override
            public void onSuccess(Object obj) {
                WeixinSignInfo weixinSignInfo = (WeixinSignInfo) obj;
                Logger2.info("WxQrCodeLogin: getWeixinSignInfo onSuccess: " + weixinSignInfo);
                startWeixinAuth(weixinSignInfo);
            }

            @Override
            public void onError(TaskError error, String errMsg) {
                showErrorDialog(errMsg);
            }
        }).enableProgress().execute();
    }

    private void showErrorDialog(String errMsg) {
        // Retry starts over from fetching sign info, so a new auth session and QR code follow.
        // Cancel leaves the QR flow through launchIntent.
        new AlertDialogBuilder(activity)
                .show(
                        errMsg,
                        ResourceUtils.getString(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                fetchSignInfo();
                            }
                        },
                        ResourceUtils.getString(activity, R.string.netease_mpay__cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
                            }
                        }, false);
    }

    private void showQrCode(Bitmap bitmap) {
        // The stored config for this game id is passed to buildActionItem to build the action item
        // shown with the QR view.
        UserConfig2 userConfig = new AccountStorage(activity, ((LoginIntent2) intentData).getGameId()).getGameStorage().getConfig();

        QrCodeView v = new QrCodeView(activity, bitmap, new QrCodeView.Callback() {

            @Override
            public void onCancel() {
                // Cancel and back both report a cancel result and trace the login as done with 1,
                // the failure value. Cancel moves on through openNextStep, while back goes to
                // interceptBack.
                openNextStep();
                AnalyticsTracker.reportThirdAppResult(activity, "weixin_qr", "cancel");
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            }

            @Override
            public void onBack() {
                interceptBack();
                AnalyticsTracker.reportThirdAppResult(activity, "weixin_qr", "cancel");
                LoginLogTracer.traceLoginSpecTypeDone(1, 0);
            }
        }, buildActionItem(userConfig));

        v.show();
    }
}
