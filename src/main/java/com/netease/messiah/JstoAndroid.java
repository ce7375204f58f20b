/*
 * Exposes methods to JavaScript in a WebView. Calls are logged, js_event forwards its string to
 * Lua as an AndroidJsEvent message, and getEngineVer returns a fixed string.
 */
package com.netease.messiah;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.cocos2dx.lib.Cocos2dxHelper;

class JstoAndroid{

    @JavascriptInterface
    public void test(String str){
        Log.d("ahyyk", "JavascriptInterface test");
        Log.d("ahyyk", str);
    }

    @JavascriptInterface
    public void js_event(String str){
        Log.d("JstoAndroid", "JavascriptInterface");
        Log.d("JstoAndroid", str);
        Cocos2dxHelper.sendMessageToLua("AndroidJsEvent", str);
    }

    //获取引擎版本号
    @JavascriptInterface
    public String getEngineVer(){
        return "2.0.0";
    }

}
