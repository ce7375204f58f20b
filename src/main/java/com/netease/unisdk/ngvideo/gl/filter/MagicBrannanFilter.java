package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Brannan look: strong contrast and a yellow-green cast. Its fragment shader is the raw resource "brannan".
 */
public class MagicBrannanFilter extends GPUFilter {

    public MagicBrannanFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "brannan"));
    }
}
