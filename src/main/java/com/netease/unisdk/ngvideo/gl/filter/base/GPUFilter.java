package com.netease.unisdk.ngvideo.gl.filter.base;

import android.opengl.GLES20;

import com.netease.unisdk.ngvideo.helper.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * A GL ES 2 filter: one shader program drawing a texture on the full-screen quad. This base draws
 * the texture as it is (FilterType.NONE); the filters give their own fragment shader and set their
 * uniforms in onDrawArraysPre. Shaders name the attributes "position" and "inputTextureCoordinate"
 * and the sampler "inputImageTexture".
 */
public class GPUFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final FilterType mType;
    private final String mVertexShader;
    private final String mFragmentShader;

    protected int mProgramId;
    protected int mAttribPosition;
    protected int mUniformTexture;
    protected int mAttribTextureCoordinate;
    protected int mInputWidth;
    protected int mInputHeight;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean mInited;

    public GPUFilter(FilterType type) {
        this(type, NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUFilter(FilterType type, String vertexShader, String fragmentShader) {
        mType = type;
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public FilterType getType() {
        return mType;
    }

    /**
     * Builds the program on the current GL context. Calling it again rebuilds it.
     */
    public void init() {
        if (mInited) {
            destroy();
        }
        mProgramId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mAttribPosition = GLES20.glGetAttribLocation(mProgramId, "position");
        mUniformTexture = GLES20.glGetUniformLocation(mProgramId, "inputImageTexture");
        mAttribTextureCoordinate = GLES20.glGetAttribLocation(mProgramId, "inputTextureCoordinate");
        onInit();
        mInited = true;
    }

    /** Reads the filter's own uniform locations; the program is built. */
    protected void onInit() {
    }

    public void destroy() {
        mInited = false;
        GLES20.glDeleteProgram(mProgramId);
        mProgramId = 0;
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Draws the texture through this filter into the bound framebuffer; false when not inited.
     */
    public boolean onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!mInited) {
            return false;
        }
        GLES20.glUseProgram(mProgramId);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mAttribTextureCoordinate);
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(mUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mAttribPosition);
        GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate);
        GLES20.glBindTexture(getTextureTarget(), 0);
        return true;
    }

    /** Sets the filter's uniforms before the quad is drawn. */
    protected void onDrawArraysPre() {
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
