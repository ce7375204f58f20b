package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Black Cat look: deep contrast with cool shadows. Its fragment shader is the raw resource "blackcat".
 */
public class MagicBlackCatFilter extends GPUFilter {

    public MagicBlackCatFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "blackcat"));
    }
}
