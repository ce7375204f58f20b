/*
 * Points at a game's payment help page, and the request carries no parameters.
 */
package com.netease.mpay.server.request.web;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.ArrayList;

public class PaymentHelpRequest extends WebRequest {
    public PaymentHelpRequest(String gameId) {
        super(StringBuildHelper.concat3("/games/", gameId, "/orders/payments/help"));
    }

    @Override
    public ArrayList getParams(Context context) {
        // Returns null, not an empty list.
        return null;
    }
}
