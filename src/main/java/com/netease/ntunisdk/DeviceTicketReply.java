/*
 * Answers a getDeviceTicket request by filling in the caller's own JSON request object and sending
 * it back through the SDK instance. On failure, the same object, the callback's code and its
 * message go to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.DeviceTicketCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceTicketReply implements DeviceTicketCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public DeviceTicketReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getDeviceTicket onFailure code:" + code + ",msg:" + msg);
      this.sdk.notifyFailure(this.request, code, msg, "getDeviceTicket");
   }

   @Override
   public void onSuccess(String ticket) {
      try {
         UniSdkUtils.d("UniSDK netease", "getDeviceTicket onSuccess");
         // put replaces any existing "result" key. The whole request is serialized and returned,
         // including the caller's own fields.
         this.request.put("result", ticket);
         this.sdk.extendFuncCall(this.request.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getDeviceTicket-onSuccess JSONException:"), "UniSDK netease");
      }

   }
}
