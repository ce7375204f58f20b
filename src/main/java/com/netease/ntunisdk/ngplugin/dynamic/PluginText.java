package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;

import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Map;

/**
 * Strings by resource id, taken from the dynamic texts first (by the id's entry name).
 */
public class PluginText {
    private static final PluginText INSTANCE = new PluginText();

    public static PluginText getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, int resId) {
        String text = getStringOnlyDynamic(context, resId);
        return text != null ? text : context.getString(resId);
    }

    public String getString(Context context, int resId, Object... formatArgs) {
        String text = getStringOnlyDynamic(context, resId, formatArgs);
        return text != null ? text : context.getString(resId, formatArgs);
    }

    /** The dynamic text of the id, or null when there is none. */
    public String getStringOnlyDynamic(Context context, int resId) {
        Map<String, String> texts = TextCache.getInstance().textHashMap;
        if (texts == null || (resId >> 24) < 0x7e) return null;
        try {
            String value = texts.get(context.getResources().getResourceEntryName(resId));
            return value == null ? null : SkinUtils.getTextFromHtml(value);
        } catch (Exception e) {
            return null;
        }
    }

    public String getStringOnlyDynamic(Context context, int resId, Object... formatArgs) {
        String text = getStringOnlyDynamic(context, resId);
        return text == null ? null : String.format(text, formatArgs);
    }
}
