package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Skin whitening: a log brightening curve on the lighter tones. Its fragment shader is the raw resource "skinwhiten".
 */
public class MagicSkinWhitenFilter extends GPUFilter {

    public MagicSkinWhitenFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "skinwhiten"));
    }
}
