package com.netease.unisdk.ngvideo.gl.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one bitmap through a filter. Changes are queued and run on the GL thread at the next
 * frame; the bitmap is drawn upside down so that a read-back of the frame (first row at the
 * bottom) comes out upright.
 */
public class ImageRenderer implements GLSurfaceView.Renderer {

    private GPUFilter mFilter;
    private int mTextureId = OpenGlUtils.NO_TEXTURE;
    private final FloatBuffer mCubeBuffer;
    private final FloatBuffer mTextureBuffer;
    private final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    private int mOutputWidth;
    private int mOutputHeight;

    public ImageRenderer(GPUFilter filter) {
        mFilter = filter;
        mCubeBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeBuffer.put(OpenGlUtils.CUBE).position(0);
        mTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE_FLIPPED.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.put(OpenGlUtils.TEXTURE_FLIPPED).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(0);
        mFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        mFilter.onDrawFrame(mTextureId, mCubeBuffer, mTextureBuffer);
    }

    /**
     * Replaces the filter; the old one is destroyed on the GL thread first.
     */
    public void setFilter(final GPUFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUFilter old = mFilter;
                mFilter = filter;
                if (old != null) {
                    old.destroy();
                }
                mFilter.init();
                GLES20.glUseProgram(0);
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mFilter.onInputSizeChanged(bitmap.getWidth(), bitmap.getHeight());
                mTextureId = OpenGlUtils.loadTexture(bitmap, mTextureId, recycle);
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
}
