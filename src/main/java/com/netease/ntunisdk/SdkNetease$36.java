package com.netease.ntunisdk;

import com.netease.mpay.callback.MpaySessionCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$36 implements MpaySessionCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$36(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFinish(boolean isSessionSuccess, int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "loadMpaySession onFinish : " + isSessionSuccess + ", code = " + code + ", msg = " + msg);

      try {
         // respCode stays 0 even when the session fails. The outcome is carried only by errCode: 0
         // on success, or 1 with the callback's msg on failure. The callback's own code is only
         // logged.
         this.val$obj.putOpt("respCode", 0);
         this.val$obj.putOpt("respMsg", "success");
         if (isSessionSuccess) {
            this.val$obj.putOpt("errCode", 0);
            this.val$obj.putOpt("errMsg", "success");
         } else {
            this.val$obj.putOpt("errCode", 1);
            this.val$obj.putOpt("errMsg", msg);
         }

         // Inside the try, so a JSON error means no reply.
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("loadMpaySession-onFinish JSONException:"), "UniSDK netease");
      }

   }
}
