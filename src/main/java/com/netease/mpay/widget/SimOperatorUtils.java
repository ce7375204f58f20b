/*
 * Reads the SIM operator code from TelephonyManager, only when the SIM is ready, to classify the
 * carrier. Also holds a table of operator ids, each with full operator codes built from a country
 * code and two-digit suffixes.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

public abstract class SimOperatorUtils {

    /**
     * Each entry's prefixes join mcc with each suffix, e.g. id 1 yields 46000, 46002 and 46007.
     */
    private static final OperatorInfo[] operators = new OperatorInfo[]{
            new OperatorInfo(1,"460",
                    "00",
                    "02",
                    "07"),
            new OperatorInfo(2,"460",
                    "01",
                    "06",
                    "09"),
            new OperatorInfo(3,"460",
                    "03",
                    "05",
                    "11")
    };

    private static String getSimOperator(Context context) {
        String simOperator = null;
        if(context != null) {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Any SIM state other than ready, a null context or a missing service all leave the
            // result null.
            if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simOperator = tm.getSimOperator();
            }
        }

        return simOperator;
    }

    public static boolean isChinaMobile(Context context) {
        String simOperator = getSimOperator(context);
        // This checks only the 460 prefix and does not consult the operators table; a null
        // operator gives false.
        return simOperator != null && simOperator.startsWith("460");
    }

    public static class OperatorInfo{
        int id;
        String mcc;
        String[] prefixes;

        private OperatorInfo(int id, String mcc, String... prefixes) {
            this.id = id;
            this.mcc = mcc;
            this.prefixes = new String[prefixes.length];
            for(int i = 0; i < prefixes.length; ++i) {
                // Each stored prefix is the full code, country code first, so it can be matched
                // against a whole operator string.
                this.prefixes[i] = StringBuildHelper.newBuilder(mcc).append(prefixes[i]).toString();
            }
        }
    }
}
