package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Amaro look: lifted shadows, warm highlights and a soft vignette. Its fragment shader is the raw resource "amaro".
 */
public class MagicAmaroFilter extends GPUFilter {

    public MagicAmaroFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "amaro"));
    }
}
