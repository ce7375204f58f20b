/*
 * Answers a getSignStatus request using the same sign-pay callback type as the channel-signing
 * reply. The integer status is stored as "status" in the caller's JSON request, which is then
 * passed to extendFuncCall.
 */
package com.netease.ntunisdk;

import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SignStatusReply implements SignPayChannelCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public SignStatusReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFinish(int status) {
      UniSdkUtils.d("UniSDK netease", "getSignStatus status:" + status);

      try {
         this.request.putOpt("status", status);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getSignStatus JSONException:"), "UniSDK netease");
      }

      // This is sent even when the put failed, so the reply may lack "status".
      this.sdk.extendFuncCall(this.request.toString());
   }
}
