package com.netease.ntunisdk.ngplugin.core;

import java.util.Locale;

/**
 * The language the plugin shows, and the skin's font for it when the skin carries one.
 */
public class PluginLanguage {
    private final Locale locale;
    private String fontPath;

    public PluginLanguage(String language, String country, String variant) {
        this.locale = new Locale(language == null ? "" : language, country == null ? "" : country, variant == null ? "" : variant);
    }

    public Locale getLocale() {
        return locale;
    }

    public String getFontPath() {
        return fontPath;
    }

    void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
}
