/*
 * Answers a getUrsPid request. On success, the pid is stored as a top-level "ursPid" field of the
 * caller's JSON request, not under "result", and returned through extendFuncCall. On failure, the
 * code and message go to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.UrsPidCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class UrsPidReply implements UrsPidCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public UrsPidReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsPid error : code = " + code + ", msg = " + msg);
      this.sdk.notifyFailure(this.request, code, msg, "getUrsPid");
   }

   @Override
   public void onSuccess(String ursPid) {
      UniSdkUtils.d("UniSDK netease", "getUrsPid success : " + ursPid);

      try {
         this.request.put("ursPid", ursPid);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsPid-onSuccess JSONException:"), "UniSDK netease");
      }

      // This is sent even if the put threw, so the reply then lacks ursPid.
      this.sdk.extendFuncCall(this.request.toString());
   }
}
