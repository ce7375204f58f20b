package com.netease.ntunisdk;

import com.netease.mpay.callback.MpayDevIdCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$35 implements MpayDevIdCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$35(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "initMpayDev onFailure : " + code + ", msg = " + msg);
      // The callback's code is only logged. notifyFailure always gets 1.
      this.this$0.notifyFailure(this.val$obj, 1, msg, "initMpayDev");
   }

   @Override
   public void onSuccess(String token) {
      UniSdkUtils.d("UniSDK netease", "initMpayDev onSuccess : " + token);

      try {
         // The token is returned under "deviceId". Both the err and resp pairs are set to
         // 0/"success", so callers reading either pair see success. putOpt skips a null token.
         this.val$obj.putOpt("deviceId", token);
         this.val$obj.putOpt("errCode", 0);
         this.val$obj.putOpt("errMsg", "success");
         this.val$obj.putOpt("respCode", 0);
         this.val$obj.putOpt("respMsg", "success");
         // Inside the try, so a JSON error means no reply.
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("initMpayDev-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
