/*
 * Reports the outcome of an epayBindCard request through one onFinish for both success and
 * failure. It writes the flag, error code and message into the caller's JSON request and returns
 * it serialized through extendFuncCall.
 */
package com.netease.ntunisdk;

import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class EpayBindCardReply implements EpayBindCardCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public EpayBindCardReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFinish(boolean success, int err, String errMsg) {
      UniSdkUtils.d("UniSDK netease", "epayBindCard onFinish : " + success + ", code = " + err + ", msg = " + errMsg);

      try {
         this.request.put("success", success);
         // An int is never null, so errCode is always written. putOpt skips a null errMsg, so in
         // that case the key is simply absent.
         this.request.putOpt("errCode", err);
         this.request.putOpt("errMsg", errMsg);
         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("epayBindCard-onFinish JSONException:"), "UniSDK netease");
      }

   }
}
