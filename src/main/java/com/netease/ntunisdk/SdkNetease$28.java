package com.netease.ntunisdk;

import com.netease.mpay.UserTicketCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SdkNetease$28 implements UserTicketCallback {
   // $FF: synthetic field
   final JSONObject val$obj;
   // $FF: synthetic field
   final SdkNetease this$0;

   public SdkNetease$28(SdkNetease sdkNetease, JSONObject obj) {
      this.this$0 = sdkNetease;
      this.val$obj = obj;
   }

   @Override
   public void onFailure(int code, String msg) {
      UniSdkUtils.d("UniSDK netease", "getUrsLoginTicket error : code = " + code + ", msg = " + msg);
      this.this$0.notifyFailure(this.val$obj, code, msg, "getUrsLoginTicket");
   }

   @Override
   public void onSuccess(String ticket) {
      UniSdkUtils.d("UniSDK netease", "getUrsLoginTicket success");

      try {
         // Wraps the ticket as "result":{"ticket":...}. The device ticket reply uses a bare string
         // instead.
         JSONObject result = new JSONObject();
         result.put("ticket", ticket);
         this.val$obj.put("result", result);
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("getUrsLoginTicket-onSuccess JSONException:"), "UniSDK netease");
      }

      // Runs whether or not the puts succeeded. After a JSON error the reply lacks "result".
      this.this$0.extendFuncCall(this.val$obj.toString());
   }
}
