package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * X-Pro II look: cross-processed colours and a dark vignette. Its fragment shader is the raw resource "xproii".
 */
public class MagicXproIIFilter extends GPUFilter {

    public MagicXproIIFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "xproii"));
    }
}
