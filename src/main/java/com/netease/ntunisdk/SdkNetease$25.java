package com.netease.ntunisdk;

import com.netease.mpay.RealnameDetectAgeCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$25 implements RealnameDetectAgeCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$25(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onError(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "realnameAgeDetect error : code = " + code + ", msg = " + msg);
      this.this$0.notifyFailure(this.val$obj, code, msg, "realnameAgeDetect");
   }

   /**
    * Copies every top-level key of the returned JSON into the request object, replacing keys with
    * the same name. For example, {"age":18} adds "age":18.
    */
   @Override
   public void onResult(String jsonStr) {
      UniSdkUtils.d("UniSDK netease", "realnameAgeDetect onResult : " + jsonStr);

      try {
         JSONObject json = new JSONObject(jsonStr);
         Iterator iterator = json.keys();

         while(iterator.hasNext()) {
            String key = (String)iterator.next();
            Object value = json.opt(key);
            this.val$obj.putOpt(key, value);
         }
      } catch (JSONException e) {
         // If jsonStr is not valid JSON, parsing fails before anything is copied. The reply below
         // is then sent with the request object as it was.
         StringBuildHelper.logJsonError(e, new StringBuilder("realnameAgeDetect onResult JSONException:"), "UniSDK netease");
      }

      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
