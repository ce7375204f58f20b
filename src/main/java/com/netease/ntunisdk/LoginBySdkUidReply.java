/*
 * Answers a login-by-SDK-uid request. On success, errCode 0 and errMsg "success" are set on the
 * caller's JSON request, which is returned through extendFuncCall. On failure, errMsg goes to
 * notifyFailure under the name "loginByUid".
 */
package com.netease.ntunisdk;

import androidx.annotation.NonNull;

import com.netease.mpay.User;
import com.netease.mpay.callback.LoginBySdkUidCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class LoginBySdkUidReply implements LoginBySdkUidCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public LoginBySdkUidReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFail(int err, @NonNull String errMsg) {
      UniSdkUtils.d("UniSDK netease", "loginBySdkUid fail: " + err + ", " + errMsg);
      // The err value reaches only the log. notifyFailure always gets code 1.
      this.sdk.notifyFailure(this.request, 1, errMsg, "loginByUid");
   }

   @Override
   public void onSuccess(@NonNull User user) {
      UniSdkUtils.d("UniSDK netease", "loginBySdkUid success");

      try {
         // The User object is not copied into the reply; only these two status fields are added.
         this.request.putOpt("errCode", 0);
         this.request.putOpt("errMsg", "success");
         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("loginBySdkUid-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
