/*
 * Answers a getDouYinAuthInfoByCode request. On success, the auth string is stored under "result"
 * in the caller's JSON object and returned serialized through extendFuncCall. On failure, the
 * object, code and message go to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.AuthInfoCallback;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class DouYinAuthInfoReply implements AuthInfoCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public DouYinAuthInfoReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      this.sdk.notifyFailure(this.request, code, msg, "getDouYinAuthInfoByCode");
   }

   @Override
   public void onSuccess(String douyinAuth) {
      try {
         this.request.put("result", douyinAuth);
         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getDouYinAuthInfoByCode-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
