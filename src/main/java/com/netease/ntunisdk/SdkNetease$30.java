package com.netease.ntunisdk;

import com.netease.mpay.pay.signpay.SignPayChannelCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$30 implements SignPayChannelCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$30(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFinish(int status) {
      UniSdkUtils.d("UniSDK netease", "getSignStatus status:" + status);

      try {
         // The status is passed through unchanged under "status", with no mapping as in the
         // realname callback.
         this.val$obj.putOpt("status", status);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getSignStatus JSONException:"), "UniSDK netease");
      }

      // Sent regardless of the put outcome, so the caller always gets a reply.
      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
