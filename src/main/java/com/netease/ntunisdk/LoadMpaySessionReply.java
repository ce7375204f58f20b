/*
 * Answers a loadMpaySession request through one onFinish. The resp fields always report success,
 * and errCode/errMsg carry whether the session loaded. The filled request is then returned through
 * extendFuncCall.
 */
package com.netease.ntunisdk;

import com.netease.mpay.callback.MpaySessionCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class LoadMpaySessionReply implements MpaySessionCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public LoadMpaySessionReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFinish(boolean isSessionSuccess, int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "loadMpaySession onFinish : " + isSessionSuccess + ", code = " + code + ", msg = " + msg);

      try {
         // respCode 0 only marks that the callback arrived. For example, isSessionSuccess false
         // with msg "expired" gives respCode 0, errCode 1 and errMsg "expired". The callback's
         // code is only logged.
         this.request.putOpt("respCode", 0);
         this.request.putOpt("respMsg", "success");
         if (isSessionSuccess) {
            this.request.putOpt("errCode", 0);
            this.request.putOpt("errMsg", "success");
         } else {
            this.request.putOpt("errCode", 1);
            this.request.putOpt("errMsg", msg);
         }

         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("loadMpaySession-onFinish JSONException:"), "UniSDK netease");
      }

   }
}
