/*
 * Answers a realnameAgeDetect request by merging the top-level fields of the result JSON string
 * into the caller's request object. The request is then returned through extendFuncCall. onError
 * instead hands the code and message to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class RealnameAgeDetectReply implements RealnameDetectAgeCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public RealnameAgeDetectReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onError(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "realnameAgeDetect error : code = " + code + ", msg = " + msg);
      this.sdk.notifyFailure(this.request, code, msg, "realnameAgeDetect");
   }

   @Override
   public void onResult(String jsonStr) {
      UniSdkUtils.d("UniSDK netease", "realnameAgeDetect onResult : " + jsonStr);

      try {
         JSONObject json = new JSONObject(jsonStr);
         Iterator iterator = json.keys();

         // Result keys overwrite same-named keys already in the request. Nested objects are copied
         // as whole values, not merged.
         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            Object value = json.opt(key);
            this.request.putOpt(key, value);
         }
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("realnameAgeDetect onResult JSONException:"), "UniSDK netease");
      }

      // This runs even after a JSONException. If jsonStr was not valid JSON, the reply carries no
      // merged keys.
      this.sdk.extendFuncCall(this.request.toString());
   }
}
