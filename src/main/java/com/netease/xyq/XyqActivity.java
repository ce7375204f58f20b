package com.netease.xyq;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.ImmersiveEditText;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Platform;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.XyqmEditText;
import com.netease.ntsharesdk.ShareMgr;
import com.netease.ntunisdk.base.SdkMgr;

/**
 * The game's launcher: the engine's host activity, joined to the Java side of the game.
 */
public class XyqActivity extends MessiahNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkMgr.init(this);
        Efunction.setContext(this);
        FilterChat.setContext(this);
        ImagePickerActivity.setContext(this);
        new MessiahWebView(this).initialize();
        new Social(this).initialize();
        Platform platform = new Platform();
        new XyqmEditText(this, platform).initialize();
        new ImmersiveEditText(this, platform).initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Efunction.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Efunction.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        Efunction.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Efunction.getInstance().onActivityResultByGeneralOrder(requestCode, resultCode, data);
        if (ImagePickerActivity.getInstance() != null) {
            ImagePickerActivity.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        MessiahWebView.onActivityResult(requestCode, resultCode, data);
        ShareMgr.getInst().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareMgr.getInst().handleIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SplashDialog.onConfigurationChanged(this);
    }
}
