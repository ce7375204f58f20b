package com.netease.ntunisdk.paylib.h5.webview;

import android.graphics.Color;

/**
 * 支付页 WebView 的外观配置
 */
public class WebViewConfig {
    private int backgroundColor = Color.WHITE;

    /**
     * @param color "#RRGGBB,alpha"，alpha 取 0.0 到 1.0，如 "#000000,0.0" 为全透明；不带 alpha 时不透明
     */
    public void setBackgroundColor(String color) {
        String[] parts = color.split(",");
        int rgb = Color.parseColor(parts[0].trim());
        float alpha = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1f;
        backgroundColor = Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255),
                Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
