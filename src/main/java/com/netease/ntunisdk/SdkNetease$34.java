package com.netease.ntunisdk;

import androidx.annotation.NonNull;

import com.netease.mpay.User;
import com.netease.mpay.callback.LoginBySdkUidCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$34 implements LoginBySdkUidCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$34(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFail(int err, @NonNull String errMsg) {
      UniSdkUtils.d("UniSDK netease", "loginBySdkUid fail: " + err + ", " + errMsg);
      // The callback's err is only logged. Callers always see code 1, and the failure is tagged
      // "loginByUid" rather than "loginBySdkUid".
      this.this$0.notifyFailure(this.val$obj, 1, errMsg, "loginByUid");
   }

   @Override
   public void onSuccess(@NonNull User user) {
      UniSdkUtils.d("UniSDK netease", "loginBySdkUid success");

      // The User object is not used. The reply only carries errCode 0 and errMsg "success".
      try {
         this.val$obj.putOpt("errCode", 0);
         this.val$obj.putOpt("errMsg", "success");
         // Inside the try, so a JSON error means no reply.
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("loginBySdkUid-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
