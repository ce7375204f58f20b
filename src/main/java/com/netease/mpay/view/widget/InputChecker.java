package com.netease.mpay.view.widget;

import android.text.TextUtils;

import com.netease.mpay.AccountUtils;

/**
 * Checks a typed mobile number: digits only, with an optional "prefix-" region part; the default
 * region takes 11 digits, other regions 5 to 15.
 */
public class InputChecker {
    public static boolean isInvalidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return true;
        }
        AccountUtils.AccountPhone phone = AccountUtils.splitPhone(mobile.trim());
        if (!phone.prefix.matches("\\d*") || !phone.number.matches("\\d+")) {
            return true;
        }
        if (AccountUtils.isDefaultRegion(phone.prefix)) {
            return phone.number.length() != 11;
        }
        return phone.number.length() < 5 || phone.number.length() > 15;
    }
}
