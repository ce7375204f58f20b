/*
 * Shows the URS registration page in the web view host. onCreate reads resources, sets the
 * registration title and loads a request built by UrsRegisterTask. The request type comes from the
 * intent's guestBind flag: GUEST_BIND_URS when it is set and REGIST_URS otherwise. The intent's
 * userId and guestBind flag are passed into the request. The web view config is also built from
 * the intent's config.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.task.UrsRegisterTask;
import com.netease.mpay.widget.webview.WebViewActivity;

public class UrsRegisterActivity extends WebViewActivity {
  private Resources resources;

  public UrsRegisterActivity(FragmentActivity activity) {
    super(activity);
  }

  /**
   * guestBind chooses the task type and is passed again to buildRequest along with userId. The
   * first buildRequest argument is always null here.
   */
  private void startUrsRegistration() {
    UrsRegisterTask registTask = new UrsRegisterTask(activity,
        ((LoginIntent2) intentData).getGameId(), ((LoginIntent2) intentData).getUserType(),
        ((LoginIntent2) intentData).guestBind ? UrsRegisterTask.Type.GUEST_BIND_URS : UrsRegisterTask.Type.REGIST_URS);
    loadRequest(registTask.buildRequest(null, ((LoginIntent2) intentData).userId, ((LoginIntent2) intentData).guestBind));
  }

  private void setTitleText() {
    super.setTitle(resources.getString(R.string.netease_mpay__login_registration_title));
  }

  @Override
  public WebViewActivity.WebViewConfig2 createWebViewConfig() {
    return new WebViewActivity.WebViewConfig2(((LoginIntent2) intentData).getConfig());
  }

  @Override
  public LoginIntent2 parseIntent(Intent intent) {
    return new LoginIntent2(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be set before setTitleText, which reads it. startUrsRegistration runs last, after the
    // title is in place.
    resources = activity.getResources();
    setTitleText();
    startUrsRegistration();
  }
}
