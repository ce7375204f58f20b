package com.netease.unisdk.ngvideo.gl.filter;

import android.opengl.GLES20;

import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;

/**
 * Sharpens with a cross-shaped kernel: the pixel against its four neighbours, weighted by
 * sharpness (0 leaves the image as it is).
 */
public class SharpenFilter extends GPUFilter {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform float imageWidthFactor;\n"
            + "uniform float imageHeightFactor;\n"
            + "uniform float sharpness;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying float centerMultiplier;\n"
            + "varying float edgeMultiplier;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    vec2 widthStep = vec2(imageWidthFactor, 0.0);\n"
            + "    vec2 heightStep = vec2(0.0, imageHeightFactor);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    leftTextureCoordinate = textureCoordinate - widthStep;\n"
            + "    rightTextureCoordinate = textureCoordinate + widthStep;\n"
            + "    topTextureCoordinate = textureCoordinate + heightStep;\n"
            + "    bottomTextureCoordinate = textureCoordinate - heightStep;\n"
            + "    centerMultiplier = 1.0 + 4.0 * sharpness;\n"
            + "    edgeMultiplier = sharpness;\n"
            + "}";

    private static final String FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 leftTextureCoordinate;\n"
            + "varying vec2 rightTextureCoordinate;\n"
            + "varying vec2 topTextureCoordinate;\n"
            + "varying vec2 bottomTextureCoordinate;\n"
            + "varying float centerMultiplier;\n"
            + "varying float edgeMultiplier;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    vec3 color = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    vec3 edges = texture2D(inputImageTexture, leftTextureCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, rightTextureCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, topTextureCoordinate).rgb\n"
            + "            + texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(color * centerMultiplier - edges * edgeMultiplier,\n"
            + "            texture2D(inputImageTexture, textureCoordinate).a);\n"
            + "}";

    private final float mSharpness;
    private int mSharpnessLocation;
    private int mWidthFactorLocation;
    private int mHeightFactorLocation;

    public SharpenFilter(FilterType type, float sharpness) {
        super(type, VERTEX_SHADER, FRAGMENT_SHADER);
        mSharpness = sharpness;
    }

    @Override
    protected void onInit() {
        mSharpnessLocation = GLES20.glGetUniformLocation(mProgramId, "sharpness");
        mWidthFactorLocation = GLES20.glGetUniformLocation(mProgramId, "imageWidthFactor");
        mHeightFactorLocation = GLES20.glGetUniformLocation(mProgramId, "imageHeightFactor");
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(mSharpnessLocation, mSharpness);
        GLES20.glUniform1f(mWidthFactorLocation, mOutputWidth > 0 ? 1.0f / mOutputWidth : 0f);
        GLES20.glUniform1f(mHeightFactorLocation, mOutputHeight > 0 ? 1.0f / mOutputHeight : 0f);
    }
}
