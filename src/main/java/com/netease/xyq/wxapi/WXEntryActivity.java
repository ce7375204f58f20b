package com.netease.xyq.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

/** The screen the Weixin app answers the game's requests to (its open SDK looks for it under the app's package). */
public class WXEntryActivity extends WeixinHandlerActivity {
}
