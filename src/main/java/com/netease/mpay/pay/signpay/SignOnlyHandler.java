/*
 * Variant of the sign-pay handler that runs the flow in place. It builds its intent data from the
 * launching intent. When the state-save hook runs, it creates or reuses the single flow for the
 * requested sign method and pay order and shows the polling screen.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.SignPayIntentData;

public class SignOnlyHandler extends SignPayHandler{

    public SignOnlyHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public SignPayIntentData parseIntent(Intent intent) {
        return new SignPayIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SignPayIntentData data = (SignPayIntentData) intentData;
        getFlow(data.signMethod, data.payId).showSignPay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);
    }
}
