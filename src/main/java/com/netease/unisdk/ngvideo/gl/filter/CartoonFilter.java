package com.netease.unisdk.ngvideo.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.FileUtils;

/**
 * Cartoon look: Sobel edges drawn dark over colours cut to a few levels (raw shader "cartoon").
 */
public class CartoonFilter extends GPUFilter {

    private int mTexelWidthLocation;
    private int mTexelHeightLocation;

    public CartoonFilter(Context context, FilterType type) {
        super(type, NO_FILTER_VERTEX_SHADER, FileUtils.readTextFromRawResource(context, "cartoon"));
    }

    @Override
    protected void onInit() {
        mTexelWidthLocation = GLES20.glGetUniformLocation(mProgramId, "texelWidth");
        mTexelHeightLocation = GLES20.glGetUniformLocation(mProgramId, "texelHeight");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(mTexelWidthLocation, mOutputWidth > 0 ? 1.0f / mOutputWidth : 0f);
        GLES20.glUniform1f(mTexelHeightLocation, mOutputHeight > 0 ? 1.0f / mOutputHeight : 0f);
    }
}
