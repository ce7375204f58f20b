/*
 * Returns a signChannel outcome by writing the callback's integer status into the caller's JSON
 * request. The serialized request then goes to extendFuncCall. There is no separate failure
 * callback; every outcome is a status value.
 */
package com.netease.ntunisdk;

import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SignChannelReply implements SignPayChannelCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public SignChannelReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFinish(int status) {
      UniSdkUtils.d("UniSDK netease", "signChannel status:" + status);

      try {
         this.request.putOpt("status", status);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("signChannel JSONException:"), "UniSDK netease");
      }

      // This runs whether or not the put succeeded.
      this.sdk.extendFuncCall(this.request.toString());
   }
}
