package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Healthy look: warm, saturated skin tones. Its fragment shader is the raw resource "healthy".
 */
public class MagicHealthyFilter extends GPUFilter {

    public MagicHealthyFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "healthy"));
    }
}
