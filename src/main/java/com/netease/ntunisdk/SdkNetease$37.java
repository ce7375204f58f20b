package com.netease.ntunisdk;

import com.netease.mpay.AuthInfoCallback;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other callbacks here, neither path logs anything.
 */
class SdkNetease$37 implements AuthInfoCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$37(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      // Code and message are passed through unchanged.
      this.this$0.notifyFailure(this.val$obj, code, msg, "getDouYinAuthInfoByCode");
   }

   @Override
   public void onSuccess(String douyinAuth) {
      try {
         // The auth string is stored as-is under "result". A JSON error means no reply is sent.
         this.val$obj.put("result", douyinAuth);
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getDouYinAuthInfoByCode-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
