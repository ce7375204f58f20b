package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.MpayApi;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.deeplink.CbgLoginData;

/**
 * A login that the trading site asked for by deep link: the link's data, and the game's callback
 * that gets the user ticket the screen returns (or an error, with no message when it was closed).
 */
public class CbgIntentData extends LoginIntent2 {
    public UserTicketCallback userTicketCallback;
    public CbgLoginData cbgLoginData;

    public CbgIntentData(CommonData commonData, UserTicketCallback userTicketCallback, CbgLoginData cbgLoginData) {
        super(commonData, null, null, false);
        this.userTicketCallback = userTicketCallback;
        this.cbgLoginData = cbgLoginData;
    }

    public CbgIntentData(Intent intent) {
        super(intent);
    }

    @Override
    public ActivityResultData buildResult(Activity activity, ActivityResultData result) {
        if (userTicketCallback != null) {
            if (result instanceof LoginSuccessIntent) {
                userTicketCallback.onSuccess(((LoginSuccessIntent) result).ticket);
            } else {
                String message = result instanceof ErrorIntentData ? ((ErrorIntentData) result).message : null;
                userTicketCallback.onFailure(MpayApi.ErrorCode.ERROR, message);
            }
        }
        return result;
    }
}
