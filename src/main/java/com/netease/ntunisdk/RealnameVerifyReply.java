/*
 * Maps a realname verification status onto both a global SdkMgr property and the caller's JSON
 * request, then returns the request through extendFuncCall.
 */
package com.netease.ntunisdk;

import com.netease.mpay.SetRealnameCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class RealnameVerifyReply implements SetRealnameCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public RealnameVerifyReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFinish(int code) {
      UniSdkUtils.d("UniSDK netease", "realnameVerify status:" + code);

      try {
         // Code 1 gives REAL_NAME_VERIFIED 0 and result 0. Codes 0 and 2 give REAL_NAME_VERIFIED 2
         // and result 3. Any other code changes neither, and only "status" is written.
         if (1 == code) {
            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", 0);
            this.request.put("result", 0);
         } else if (0 == code || 2 == code) {
            SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", 2);
            this.request.put("result", 3);
         }

         this.request.putOpt("status", code);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("realnameVerify JSONException:"), "UniSDK netease");
      }

      // This is sent even if a put above threw.
      this.sdk.extendFuncCall(this.request.toString());
   }
}
