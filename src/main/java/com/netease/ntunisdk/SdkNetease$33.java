package com.netease.ntunisdk;

import com.netease.mpay.callback.EpayBindCardCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$33 implements EpayBindCardCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$33(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFinish(boolean success, int err, String errMsg) {
      UniSdkUtils.d("UniSDK netease", "epayBindCard onFinish : " + success + ", code = " + err + ", msg = " + errMsg);

      try {
         // All three fields are written for both outcomes. putOpt skips a null errMsg, leaving
         // that key out.
         this.val$obj.put("success", success);
         this.val$obj.putOpt("errCode", err);
         this.val$obj.putOpt("errMsg", errMsg);
         // Inside the try, so a JSON error means no reply is sent.
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("epayBindCard-onFinish JSONException:"), "UniSDK netease");
      }

   }
}
