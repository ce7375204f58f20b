/*
 * Answers an initMpayDev request. On success, the returned token goes in as "deviceId", along with
 * fixed zero codes and "success" messages, and the request is returned through extendFuncCall.
 * Failure goes to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.callback.MpayDevIdCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class InitMpayDevReply implements MpayDevIdCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public InitMpayDevReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "initMpayDev onFailure : " + code + ", msg = " + msg);
      // The callback's own code is only logged. notifyFailure always receives 1, whatever the
      // cause.
      this.sdk.notifyFailure(this.request, 1, msg, "initMpayDev");
   }

   @Override
   public void onSuccess(String token) {
      UniSdkUtils.d("UniSDK netease", "initMpayDev onSuccess : " + token);

      try {
         // putOpt leaves out deviceId when token is null, but the four status fields below are
         // still set.
         this.request.putOpt("deviceId", token);
         this.request.putOpt("errCode", 0);
         this.request.putOpt("errMsg", "success");
         this.request.putOpt("respCode", 0);
         this.request.putOpt("respMsg", "success");
         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("initMpayDev-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
