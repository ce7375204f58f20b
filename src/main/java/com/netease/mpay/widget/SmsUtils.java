/*
 * Opens the SMS composer with a prefilled body and recipient; if no activity can be started, it
 * shows a failure dialog and returns false.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

public abstract class SmsUtils {

    public static boolean sendSms(Context context, String msgBody, String destination) {
        // The smsto URI carries the recipient, and the sms_body extra prefills the message.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + destination));
        intent.putExtra("sms_body", msgBody);
        if (ViewUtils.startActivitySafely(context, intent, true)) {
            return true;
        }
        new AlertDialogBuilder(context).show(ResourceUtils.getString(context, R.string.netease_mpay__send_sms_failed));

        return false;
    }
}
