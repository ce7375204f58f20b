/*
 * Describes one selectable filter: string id, name, thumbnail and selection flag, plus a
 * FilterType that setFilterType derives from the id. clear recycles the thumbnail bitmap and drops
 * the reference.
 */
package com.netease.unisdk.ngvideo.data.info;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;

public class FilterInfo {

    public String id;
    public String name;
    public Bitmap thumbnail;
    public FilterType type;
    public boolean selected;

    /**
     * Compares the id ignoring case, so "heibai" yields HEIBAI. A null, empty or "none" id gives
     * NONE. An id that matches nothing leaves type unchanged, which is null on a new object.
     */
    public void setFilterType() {
        if (TextUtils.isEmpty(this.id) || "none".equalsIgnoreCase(this.id)) {
            type = FilterType.NONE;
        }
        // This is not an else branch of the check above, but an id that passes it cannot equal any
        // of these names, so NONE is never overwritten.
        if ("SULIAO".equalsIgnoreCase(this.id)) {
            type = FilterType.SULIAO;
        } else if ("HUAIJIU".equalsIgnoreCase(this.id)) {
            type = FilterType.HUAIJIU;
        } else if ("HEIBAI".equalsIgnoreCase(this.id)) {
            type = FilterType.HEIBAI;
        } else if ("SEDIAO".equalsIgnoreCase(this.id)) {
            type = FilterType.SEDIAO;
        } else if ("SUIYUE".equalsIgnoreCase(this.id)) {
            type = FilterType.SUIYUE;
        } else if ("DANSE".equalsIgnoreCase(this.id)) {
            type = FilterType.DANSE;
        } else if ("TUISE".equalsIgnoreCase(this.id)) {
            type = FilterType.TUISE;
        } else if ("CHONGYIN".equalsIgnoreCase(this.id)) {
            type = FilterType.CHONGYIN;
        } else if ("LUOHUANG".equalsIgnoreCase(this.id)) {
            type = FilterType.LUOHUANG;
        } else if ("FANZI".equalsIgnoreCase(this.id)) {
            type = FilterType.FANZI;
        } else if ("HEALTHY".equalsIgnoreCase(this.id)) {
            type = FilterType.HEALTHY;
        } else if ("SKINWHITEN".equalsIgnoreCase(this.id)) {
            type = FilterType.SKINWHITEN;
        } else if ("BEAUTY".equalsIgnoreCase(this.id)) {
            type = FilterType.BEAUTY;
        } else if ("CARTOON".equalsIgnoreCase(this.id)) {
            type = FilterType.CARTOON;
        }
    }

    public void clear() {
        if (thumbnail != null) {
            // The recycled bitmap must not be drawn after clear.
            thumbnail.recycle();
            thumbnail = null;
        }
    }
}
