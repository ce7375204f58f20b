/*
 * Drives a login through the Tencent QQ SDK and turns its OAuth reply into an account login. Login
 * does not start in onCreate but on the first onEnterBackground, which the loginStarted flag
 * guards. doLogin creates the Tencent instance, records whether the QQ app is installed (this
 * picks the analytics login type) and calls login with this object as the IUiListener. Results
 * come back through onActivityResult into Tencent.onActivityResultData, which calls onComplete,
 * onError or onCancel. onComplete runs an OauthLoginTask that either returns the login result or
 * shows a retry dialog that calls doLogin again.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.OauthLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.mpay.widget.LoginLogTracer;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QqLoginActivity extends AbstractLoginActivity2
    implements com.tencent.tauth.IUiListener {
  
  public QqLoginActivity(FragmentActivity activity) {
    super(activity);
  }

  /**
   * Always null. It is still put into the login params under KEY_SCOPE.
   */
  private final static String scope = null;
  private Tencent tencent;
  /**
   * Stays false until doLogin runs, so getLoginType reports "qq_qr" for any event logged before
   * that.
   */
  private boolean isQQInstalled = false;
  /**
   * Reset in onCreate and set on the first onEnterBackground, so later background events do not
   * start a second login.
   */
  private boolean loginStarted;
  
  /**
   * An empty or null message skips the dialog and calls StringBuildHelper.launchIntent directly.
   * Otherwise Retry reruns doLogin, which creates a fresh Tencent instance, and Return takes the
   * same launchIntent path.
   */
  private void showErrorDialog(String msg) {
    if (TextUtils.isEmpty(msg)) {
      StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
      return;
    }
    new AlertDialogBuilder(activity).show(msg,
        ResourceUtils.getString(activity, R.string.netease_mpay__retry),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            QqLoginActivity.this.doLogin();
          }
        }, ResourceUtils.getString(activity, R.string.netease_mpay__return),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
          }
        }, false);
  }
  
  private void doLogin() {
    Tencent.setIsPermissionGranted(true);
    // config key 10 holds the QQ app id
    tencent = Tencent.createInstance((String) SdkFeatureChecker
        .getConfigValue(activity, 10), activity.getApplicationContext());
    isQQInstalled = tencent.isQQInstalled(activity);
    HashMap<String, Object> extraParams = new HashMap<>();
    // Only SCREEN_ORIENTATION_SENSOR_LANDSCAPE sets the restore flag. Other landscape constants,
    // such as the fixed landscape value, do not.
    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
      extraParams.put(Constants.KEY_RESTORE_LANDSCAPE, true);
    }
    extraParams.put(Constants.KEY_SCOPE, scope);
    // KEY_QRCODE is set to true on every login, whether or not QQ is installed.
    extraParams.put(Constants.KEY_QRCODE, true);
    tencent.login(activity, this, extraParams);
  }
  
  private String getLoginType() {
    // The login type depends on whether QQ was installed when doLogin last ran.
    return isQQInstalled ? AnalyticsTracker.EventKeys.key10 : "qq_qr";
  }
  
  @Override
  public void onCancel() {
    StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
    AnalyticsTracker.reportThirdAppResult(activity, getLoginType(), "cancel");
    LoginLogTracer.traceLoginSpecTypeDone(1, 0);
  }

  @Override
  public void onComplete(Object obj) {
    // A reply that cannot be parsed counts as a failure. It shows the generic login-failed message
    // with a retry option and is logged as "fail".
    OauthLoginTask.OauthResult oauthResult = OauthLoginTask.parseOauthResult(obj);
    if (oauthResult == null) {
      showErrorDialog(ResourceUtils.getString(activity, R.string.netease_mpay__login_failed));
      AnalyticsTracker.reportThirdAppResult(activity, getLoginType(), "fail");
      LoginLogTracer.traceLoginSpecTypeDone(1, 0);
      return;
    }
    new OauthLoginTask(activity,
        ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
        ((LoginIntent2) intentData).getLoginParams(),
        oauthResult,
        new AccountLoginTask2.LoginCallback() {
      @Override
      public void onSuccess(String userId, LoginResponse response) {
        ((LoginIntent2) intentData).returnResult(activity,
            new LoginResultData(userId, response));
      }
      
      @Override
      public void onError(TaskCallback.TaskError error, String msg) {
        showErrorDialog(msg);
      }
    }).execute();
    // "success" is reported once the OAuth reply parses, before the asynchronous OauthLoginTask
    // finishes. Its own error is shown only through showErrorDialog.
    AnalyticsTracker.reportThirdAppResult(activity, getLoginType(), "success");
    LoginLogTracer.traceLoginSpecTypeDone(0, 0);
  }
  
  @Override
  public void onError(UiError error) {
    // The dialog and launchIntent run whether or not the error is null. The null check only
    // decides whether the error code, message and detail go into the analytics params.
    getDialog().show(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_no_perr_certificate));
    StringBuildHelper.launchIntent((LoginIntent2) intentData, activity);
    if (error != null) {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("errorCode", error.errorCode);
      params.put("errorMessage", error.errorMessage);
      params.put("errorDetail", error.errorDetail);
      AnalyticsTracker.reportThirdAppData(activity, getLoginType(), "fail", params);
      LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    } else {
      AnalyticsTracker.reportThirdAppResult(activity, getLoginType(), "fail");
      LoginLogTracer.traceLoginSpecTypeDone(1, 0);
    }
  }

  @Override
  public void onWarning(int cancel) {
    StringBuildHelper.logStringInt("QQLoginActivity : onWarning : code = ", cancel);
  }
  
  @Override
  public void onEnterBackground() {
    super.onEnterBackground();
    // onEnterBackground can fire more than once, and the flag makes only the first call start a
    // login and log its start.
    if(loginStarted) {
      return;
    }
    loginStarted = true;
    doLogin();
    AnalyticsTracker.reportCbgFinish(activity, getLoginType());
    LoginLogTracer.traceLoginSpecTypeStart();
  }

  @Override
  public LoginIntent2 parseIntent(Intent intent) {
    return new LoginIntent2(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The landscape override is turned on only for a domestic user when AlipayInstallChecker
    // reports no Alipay install.
    if(SdkFeatureChecker.isDomesticUser(activity) && !AlipayInstallChecker.isInstalled()) {
      SdkFeatureChecker.setLandscapeOverride(true);
    }
    loginStarted = false;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData overrideData) {
    // Only REQUEST_LOGIN results go to the Tencent SDK, which calls back into this listener. Every
    // result, this one included, still reaches super.onActivityResult.
    if(requestCode == Constants.REQUEST_LOGIN) {
      Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }
    super.onActivityResult(requestCode, resultCode, data, overrideData);
  }
}
