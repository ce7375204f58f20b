package com.netease.xyq.yxapi;

import com.netease.mpay.auth.YixinHandlerActivity;

/** The screen the Yixin app answers the game's requests to (its SDK looks for it under the app's package). */
public class YXEntryActivity extends YixinHandlerActivity {
}
