/*
 * Builds strings with StringBuilder and passes results to several logging sinks, a UI error
 * listener and a login intent. Helpers that take a StringBuilder append into the caller's builder,
 * so its contents change and stay changed after the call; helpers that take only strings start a
 * fresh builder. Helpers that start with new StringBuilder(str) throw NullPointerException on a
 * null first argument, whereas concat and newBuilder accept null and write "null".
 */
package com.netease.ntunisdk.ngplugin.common;

import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.widget.webview.js.Logging;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.open.utils.m;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;

public final class StringBuildHelper {
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Appends the view's toString to sb and returns the whole buffer, including whatever sb
        // held before.
        sb.append(recyclerView.toString());
        return sb.toString();
    }
    public static String concatInt(String str, int i) {
        return new StringBuilder(str).append(i).toString();
    }
    public static String concatLong(String str, long j) {
        return new StringBuilder(str).append(j).toString();
    }
    public static String concatFragment(String str, Fragment fragment, String str2) {
        // The fragment goes in through its toString, or as "null" when it is null.
        return new StringBuilder(str).append(fragment).append(str2).toString();
    }
    public static String concat(String str, String str2) {
        return str + str2;
    }
    public static String concat3(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }
    public static String concat5(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5).toString();
    }
    public static StringBuilder newBuilder(String str) {
        return new StringBuilder().append(str);
    }
    public static StringBuilder newBuilderWithInt(String str, int i, String str2) {
        // Returns the builder still open, e.g. ("page ", 3, " of") gives "page 3 of" for further
        // appends.
        return new StringBuilder(str).append(i).append(str2);
    }
    public static StringBuilder newBuilder5(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5);
    }
    public static void notifyUiError(int i, String str, String str2, IUiListener iUiListener) {
        // The listener's onError runs on the calling thread before this returns.
        iUiListener.onError(new UiError(i, str, str2));
    }
    /**
     * Always supplies a fresh BackEvent.
     */
    public static void launchIntent(LoginIntent2 intent, FragmentActivity fragmentActivity) {
        intent.returnResult(fragmentActivity, new BackEvent());
    }
    public static void logError(Exception exc, StringBuilder sb, String str) {
        // A null exception message appends "null"; the text is logged through the imported opensdk
        // Log class, not android.util.Log.
        sb.append(exc.getMessage());
        Log.e(str, sb.toString());
    }
    public static void logStringInt(String str, int i) {
        Logger2.log(new StringBuilder(str).append(i).toString());
    }
    public static void appendBase64(String str, int i, StringBuilder sb, StringBuffer stringBuffer) {
        // The string goes through m.j before encoding, with i as the Base64 flags; the encoded
        // text lands in sb and then all of sb is copied into stringBuffer.
        sb.append(Base64.encodeToString(m.j(str), i));
        stringBuffer.append(sb.toString());
    }
    public static void logToWebView(String str, String str2) {
        Logging.log(new StringBuilder(str).append(str2).toString());
    }
    public static void appendAndLog(StringBuilder sb, String str) {
        sb.append(str);
        Logger2.log(sb.toString());
    }
    public static void appendAll(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }
    public static void logJsonError(JSONException jSONException, StringBuilder sb, String str) {
        // Same pattern as logError but sent to UniSdkUtils.d.
        sb.append(jSONException.getMessage());
        UniSdkUtils.d(str, sb.toString());
    }
    public static void logPair(String str, String str2) {
        Logger2.log(new StringBuilder(str).append(str2).toString());
    }
}
