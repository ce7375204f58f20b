/*
 * Turns the user-center entry callbacks into one reply. Close, failure and realname-status events
 * all go through returnOpenResult. It sets "result" to an object holding a single code and returns
 * the caller's request through extendFuncCall.
 */
package com.netease.ntunisdk;

import androidx.annotation.Nullable;

import com.netease.mpay.UCEntryCallback;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ShowUCDynamicEntryReply implements UCEntryCallback {
   final JSONObject request;
   final SdkNetease sdk;

   public ShowUCDynamicEntryReply(SdkNetease sdkNetease, JSONObject obj) {
      this.sdk = sdkNetease;
      this.request = obj;
   }

   @Override
   public void onClose() {
      UniSdkUtils.d("UniSDK netease", "showUCDynamicEntry: onClose");
      // Closing reports code 0, the same code the realname-status event sends.
      this.returnOpenResult(this.request, 0);
   }

   @Override
   public void onFailure(int code) {
      UniSdkUtils.d("UniSDK netease", String.format(Locale.US, "showUCDynamicEntry: onFailure code = %d", code));
      this.returnOpenResult(this.request, code);
   }

   @Override
   public void onRealnameStatus(@Nullable Boolean isRealNameAuthed, @Nullable Integer ageLevel) {
      UniSdkUtils.d("UniSDK netease", String.format("showUCDynamicEntry: onRealnameStatus %s, %s", isRealNameAuthed, ageLevel));
      this.returnOpenResult(this.request, 0);
   }

   public void returnOpenResult(JSONObject obj, int result) {
      try {
         UniSdkUtils.d("UniSDK netease", "showUCDynamicEntry-returnOpenResult:" + result);
         // The map becomes a nested object. For example, result 0 gives "result": {"code": 0},
         // replacing any earlier "result" in the request.
         Map mapResult = new HashMap();
         mapResult.put("code", result);
         JSONObject jsonResult = new JSONObject(mapResult);
         obj.put("result", jsonResult);
         this.sdk.extendFuncCall(obj.toString());
      } catch (JSONException e) {
         StringBuildHelper.logJsonError(e, new StringBuilder("showUCDynamicEntry-returnOpenResult JSONException:"), "UniSDK netease");
      }

   }
}
