package com.netease.ntunisdk;

import com.netease.mpay.DeviceTicketCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns the device ticket by writing it into the request object and sending that object back.
 */
class SdkNetease$21 implements DeviceTicketCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$21(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getDeviceTicket onFailure code:" + code + ",msg:" + msg);
      // Failures go through notifyFailure tagged "getDeviceTicket", with the request object
      // unchanged.
      this.this$0.notifyFailure(this.val$obj, code, msg, "getDeviceTicket");
   }

   @Override
   public void onSuccess(String ticket) {
      try {
         UniSdkUtils.d("UniSDK netease", "getDeviceTicket onSuccess");
         // Replaces any existing "result" key. extendFuncCall sits inside the try, so a JSON error
         // means no reply.
         this.val$obj.put("result", ticket);
         this.this$0.extendFuncCall(this.val$obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getDeviceTicket-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
