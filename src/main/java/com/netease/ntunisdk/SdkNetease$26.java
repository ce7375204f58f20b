package com.netease.ntunisdk;

import com.netease.mpay.UrsPidCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$26 implements UrsPidCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$26(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsPid error : code = " + code + ", msg = " + msg);
      this.this$0.notifyFailure(this.val$obj, code, msg, "getUrsPid");
   }

   @Override
   public void onSuccess(String ursPid) {
      UniSdkUtils.d("UniSDK netease", "getUrsPid success : " + ursPid);

      try {
         // The pid goes under a top-level "ursPid" key, not under "result" as in the ticket
         // callbacks.
         this.val$obj.put("ursPid", ursPid);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsPid-onSuccess JSONException:"), "UniSDK netease");
      }

      // Sent even when the put failed, so the caller may get the request back without "ursPid".
      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
