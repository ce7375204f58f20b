package com.netease.ntsharesdk;

import java.util.HashMap;

/**
 * The content of a share by key (text, title, to_blog, url, img_path, img_url, img_data, thumb_data) and,
 * once it ends, its failure message.
 */
public class ShareArgs {
    private final HashMap<String, Object> values = new HashMap<>();
    private String failMsg;

    public ShareArgs() {
    }

    public ShareArgs(String failMsg) {
        this.failMsg = failMsg;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** True when an image is given by path, by url or as a bitmap. */
    public boolean hasImage() {
        return values.get("img_path") != null || values.get("img_url") != null || values.get("img_data") != null;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public String getFailMsg() {
        return failMsg;
    }
}
