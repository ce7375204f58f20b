/*
 * Forwards every file event under the watched path to Lua as an OnScreenShot message of the form
 * "<path> <event mask>", and also logs it.
 */
package com.netease.xyq;

import android.os.FileObserver;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class XyqObserver extends FileObserver {
    private String mPath;
    public XyqObserver(String path) {
        super(path);
        mPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        Log.d("xyqobserver",path+" "+event);
        Cocos2dxHelper.sendMessageToLua("OnScreenShot",path+" "+event);
    }
}
