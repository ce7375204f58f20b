package com.netease.ntunisdk;

import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$31 implements SignPayChannelCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$31(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFinish(int status) {
      UniSdkUtils.d("UniSDK netease", "signChannel status:" + status);

      try {
         // The sign status is copied as-is. Callers must interpret the raw value themselves.
         this.val$obj.putOpt("status", status);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("signChannel JSONException:"), "UniSDK netease");
      }

      // Outside the try, so a reply is sent even if writing "status" failed.
      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
