package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Skin smoothing: a colour-weighted blur of the neighbourhood (raw shader "beauty") mixed in by a
 * level from 1 (light) to 7 (strong).
 */
public class MagicBeautyFilter extends GPUFilter {

    private static final int MAX_LEVEL = 7;

    private int mLevel = 1;
    private int mStepOffsetLocation;
    private int mParamsLocation;

    public MagicBeautyFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "beauty"));
    }

    /**
     * Out-of-range levels are clamped to 1..7.
     */
    public void setInitLevel(int level) {
        mLevel = Math.max(1, Math.min(MAX_LEVEL, level));
    }

    @Override
    protected void onInit() {
        mStepOffsetLocation = GLES20.glGetUniformLocation(mProgramId, "singleStepOffset");
        mParamsLocation = GLES20.glGetUniformLocation(mProgramId, "params");
    }

    @Override
    protected void onDrawArraysPre() {
        int width = mInputWidth > 0 ? mInputWidth : mOutputWidth;
        int height = mInputHeight > 0 ? mInputHeight : mOutputHeight;
        GLES20.glUniform2f(mStepOffsetLocation, width > 0 ? 2.0f / width : 0f, height > 0 ? 2.0f / height : 0f);
        GLES20.glUniform1f(mParamsLocation, mLevel / (float) MAX_LEVEL);
    }
}
