package com.netease.mpay.intent;

import android.content.Intent;

/**
 * What every pay screen is opened with: the game's data, the uid of the paying account, whether
 * the screen was opened again from the result page, and whether its order queries run silently.
 */
public class PayIntentBase extends IntentData {
    public String uid;
    public boolean fromResult;
    public boolean silentQuery;

    public PayIntentBase(CommonData commonData, String uid) {
        super(commonData);
        this.uid = uid;
    }

    public PayIntentBase(Intent intent) {
        super(intent);
    }

    /**
     * The same payer for the next screen of the flow.
     */
    public PayIntentBase(PayIntentBase base) {
        super(base.commonData);
        this.uid = base.uid;
        this.fromResult = base.fromResult;
        this.silentQuery = base.silentQuery;
    }
}
