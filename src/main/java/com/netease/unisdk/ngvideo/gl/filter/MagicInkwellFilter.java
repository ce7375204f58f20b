package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Monochrome looks; shaderName names the raw fragment shader ("inkwell1" black and white,
 * "inkwell2" a single tinted colour).
 */
public class MagicInkwellFilter extends GPUFilter {

    public MagicInkwellFilter(Context context, FilterType type, String shaderName) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, shaderName));
    }
}
