package com.netease.ntunisdk.ngplugin.common.dynamic;

/**
 * The language whose dynamic texts are asked for, e.g. "zh_CN" or "en".
 */
public class DynamicTextLanguage {
    private final String language;

    public DynamicTextLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
