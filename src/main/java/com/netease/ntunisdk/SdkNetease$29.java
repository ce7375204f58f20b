package com.netease.ntunisdk;

import com.netease.mpay.UrsDeviceIdCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the URS token given at creation so it can be returned together with the device id and key.
 */
class SdkNetease$29 implements UrsDeviceIdCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;
   // $FF: synthetic field
   final String val$ursToken;

   public SdkNetease$29(SdkNetease sdkNetease, String ursToken, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$ursToken = ursToken;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsAuthInfo error : code = " + code + ", msg = " + msg);
      this.this$0.notifyFailure(this.val$obj, code, msg, "getUrsAuthInfo");
   }

   @Override
   public void onSuccess(String deviceId, String deviceKey) {
      // Only the device id is logged, never the key.
      UniSdkUtils.d("UniSDK netease", "getUrsAuthInfo success : " + deviceId);

      try {
         // Reply shape is "result":{"ursToken","ursDeviceId","ursDeviceKey"}. JSONObject.put with
         // a null value removes the key, so a null argument leaves that field out.
         JSONObject result = new JSONObject();
         result.put("ursToken", this.val$ursToken);
         result.put("ursDeviceId", deviceId);
         result.put("ursDeviceKey", deviceKey);
         this.val$obj.put("result", result);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsAuthInfo-onSuccess JSONException:"), "UniSDK netease");
      }

      // Sent even after a JSON error, in which case "result" may be missing.
      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
