/*
 * Wraps one private SharedPreferences file named after this class. init must run before append or
 * getString; until then append logs and does nothing, and getString returns the default.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtil {

    private static final String NAME = SpUtil.class.getName();
    private static SharedPreferences sp;

    public static void init(final Context context) {
        // Only the first context passed is used; later calls keep the existing preferences.
        if (null == sp) {
            sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * kvs alternates key and value, so append("a", "1", "b", null) stores a=1 and removes b. A
     * pair with an empty key is skipped, and a trailing key without a value is ignored. All
     * changes are written together by a synchronous commit.
     */
    public static void append(final String... kvs) {
        if (null == sp) {
            LogUtil.e(NAME, "not init");
            return;
        }
        if (null == kvs || 0 >= kvs.length) {
            LogUtil.e(NAME, "invalid pass params kvs");
            return;
        }

        boolean isKey = true;
        String key = null;
        final SharedPreferences.Editor editor = sp.edit();
        for (String cursor : kvs) {
            if (isKey) {
                key = cursor;
            } else {
                if (TextUtils.isEmpty(key)) {
                } else if (null == cursor) {
                    editor.remove(key);
                } else {
                    editor.putString(key, cursor);
                }
            }
            isKey = !isKey;
        }
        editor.commit();
    }

    public static String getString(final String key, final String def) {
        if (null == sp) {
            LogUtil.e(NAME, "not init");
            return def;
        }
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(NAME, "invalid pass params key");
            return def;
        }
        return sp.getString(key, def);
    }

}
