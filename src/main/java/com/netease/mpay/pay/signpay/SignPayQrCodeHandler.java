/*
 * Variant of the sign-pay handler that hands signing to a QR-code activity and then uses the
 * shared flow to show what follows. When the state-save hook runs, it records whether a pay order
 * exists and launches that activity with request code 1. The returned result page picks the next
 * screen; any other result data is passed straight back.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.SignPayIntentData;
import com.netease.mpay.intent.SignPayData;
import com.netease.mpay.intent.SignPayResultPage;
import com.netease.mpay.view.content.signpay.SignResultContentView;

public class SignPayQrCodeHandler extends SignPayHandler {
    /**
     * Set from a non-empty payId at launch. It decides whether a returned outcome leads to pay
     * polling or to a sign-only result.
     */
    private boolean hasPayOrder;

    public SignPayQrCodeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public SignPayIntentData parseIntent(Intent intent) {
        return new SignPayIntentData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        hasPayOrder = !TextUtils.isEmpty(((SignPayIntentData) intentData).payId);
        SignPayIntentData data = (SignPayIntentData) intentData;
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayQrCodeActivity, new SignPayData(data.getCommonData(),
                data.payId, data.signMethod, data.pollConfig, data.pollTimeout), null, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);
        // Any result other than a sign-pay result page is forwarded unchanged to the activity; a
        // null result is dropped.
        if (!(resultData instanceof SignPayResultPage)) {
            if (resultData != null) {
                resultData.sendResult(activity);
            }
        } else {
            SignPayResultPage result = (SignPayResultPage)resultData;
            SignPayIntentData intent = (SignPayIntentData) intentData;
            switch (result.resultType) {
                case SUCCESS:
                    if (hasPayOrder) {
                        // When this call creates the flow, it is built without a sign method, so
                        // its queue holds only the pay entry and the polling view shows
                        // QUERY_PAY_ONLY.
                        getFlow(null, intent.payId).showSignPay();
                    } else {
                        getFlow(intent.signMethod, null).showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_ONLY_SUCCESS));
                    }
                    break;
                case FAILURE:
                    if (hasPayOrder) {
                        getFlow(intent.signMethod, intent.payId).showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE));
                    } else {
                        getFlow(intent.signMethod, intent.payId).showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_ONLY_FAILURE));
                    }
                    break;
                case UNKNOWN:
                    // An unknown outcome shows the sign-unknown result even when a pay order
                    // exists.
                    getFlow(intent.signMethod, intent.payId).showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_ONLY_UNKNOWN));
                    break;
                default:
                    break;
            }
        }
    }
}
