package com.netease.mpay.pay;

/**
 * The result codes a pay channel reports: 0 success, 1 channel or order error, 2 unknown, 3 logout, 4 cancel.
 */
public class PayCodes {

    /** Every code but a channel error ends the payment; a channel error leaves room for another channel. */
    public static boolean isFinalResult(int code) {
        return code != 1;
    }
}
