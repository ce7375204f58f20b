package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Nashville look: pink-orange tint and raised blacks. Its fragment shader is the raw resource "nashville".
 */
public class MagicNashvilleFilter extends GPUFilter {

    public MagicNashvilleFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "nashville"));
    }
}
