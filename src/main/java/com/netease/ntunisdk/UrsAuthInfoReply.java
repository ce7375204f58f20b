/*
 * Answers a getUrsAuthInfo request. On success, the token given at construction is bundled with
 * the device id and key from the callback into a nested "result" object. On failure, the code and
 * message go to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.UrsDeviceIdCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class UrsAuthInfoReply implements UrsDeviceIdCallback {
   final JSONObject request;
   final SdkNetease sdk;
   /**
    * Supplied by the caller when the request starts and only echoed back; the callback does not
    * return it.
    */
   final String ursToken;

   public UrsAuthInfoReply(SdkNetease sdkNetease, String ursToken, JSONObject obj) {
      this.sdk = sdkNetease;
      this.ursToken = ursToken;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsAuthInfo error : code = " + code + ", msg = " + msg);
      this.sdk.notifyFailure(this.request, code, msg, "getUrsAuthInfo");
   }

   @Override
   public void onSuccess(String deviceId, String deviceKey) {
      UniSdkUtils.d("UniSDK netease", "getUrsAuthInfo success : " + deviceId);

      try {
         JSONObject result = new JSONObject();
         result.put("ursToken", this.ursToken);
         result.put("ursDeviceId", deviceId);
         result.put("ursDeviceKey", deviceKey);
         this.request.put("result", result);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsAuthInfo-onSuccess JSONException:"), "UniSDK netease");
      }

      // This is sent even if building the result threw, in which case the new result is missing
      // from the reply.
      this.sdk.extendFuncCall(this.request.toString());
   }
}
