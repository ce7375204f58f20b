/*
 * Answers a getUrsLoginTicket request. On success, the ticket is wrapped in a nested object under
 * "result" in the caller's JSON request and returned through extendFuncCall. On failure, the code
 * and message go to notifyFailure.
 */
package com.netease.ntunisdk;

import com.netease.mpay.UserTicketCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class UrsLoginTicketReply implements UserTicketCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public UrsLoginTicketReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsLoginTicket error : code = " + code + ", msg = " + msg);
      this.sdk.notifyFailure(this.request, code, msg, "getUrsLoginTicket");
   }

   @Override
   public void onSuccess(String ticket) {
      UniSdkUtils.d("UniSDK netease", "getUrsLoginTicket success");

      try {
         // The ticket is nested, giving {"result": {"ticket": ...}}. A null ticket leaves the
         // inner object empty, since put with null removes the key.
         JSONObject result = new JSONObject();
         result.put("ticket", ticket);
         this.request.put("result", result);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsLoginTicket-onSuccess JSONException:"), "UniSDK netease");
      }

      this.sdk.extendFuncCall(this.request.toString());
   }
}
