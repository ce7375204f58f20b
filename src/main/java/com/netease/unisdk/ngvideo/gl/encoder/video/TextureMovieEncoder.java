package com.netease.unisdk.ngvideo.gl.encoder.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.gl.camera.CameraFilter;
import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Records the preview's texture into an H.264 MP4: on its own thread, with an EGL context shared
 * with the preview's, it draws each frame into a MediaCodec input surface and muxes the encoded
 * stream with MediaMuxer. Without a filter the texture is the camera's OES texture, drawn with its
 * transform; with one it is the preview's offscreen texture, drawn through the same filter.
 */
public class TextureMovieEncoder {

    private static final String TAG = "TextureMovieEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 1;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;

    /**
     * Where and how to record: the output file, the encoded size and bit rate, and the preview's
     * EGL context whose textures the encoder draws.
     */
    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
        }
    }

    private volatile Handler mHandler;
    private volatile boolean mRecording;
    private volatile int mTextureId;

    private Context mContext;
    private FilterType mFilterType;
    private int mPreviewWidth;
    private int mPreviewHeight;
    private FloatBuffer mCubeBuffer;
    private FloatBuffer mTextureBuffer;
    private final float[] mTransform = new float[16];

    // encoder thread only
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private int mTrackIndex;
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;
    private GPUFilter mFilter;

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setCubeBuffer(FloatBuffer cubeBuffer) {
        mCubeBuffer = cubeBuffer;
    }

    public void setTextureBuffer(FloatBuffer textureBuffer) {
        mTextureBuffer = textureBuffer;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    /**
     * The filter that the next recording draws through; the encoder makes its own copy of it.
     */
    public void setFilter(Context context, FilterType type) {
        mContext = context.getApplicationContext();
        mFilterType = type;
    }

    /**
     * Starts the encoder thread; ignored while a recording runs.
     */
    public synchronized void startRecording(EncoderConfig config) {
        if (mRecording) {
            NgLog.w(TAG, "already recording");
            return;
        }
        mRecording = true;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_RECORDING:
                        handleStartRecording((EncoderConfig) msg.obj);
                        break;
                    case MSG_FRAME_AVAILABLE:
                        handleFrameAvailable((float[]) msg.obj, (((long) msg.arg1) << 32) | (msg.arg2 & 0xffffffffL));
                        break;
                    case MSG_STOP_RECORDING:
                        handleStopRecording((OnEncoderFinishListener) msg.obj);
                        getLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        mHandler.obtainMessage(MSG_START_RECORDING, config).sendToTarget();
    }

    /**
     * Ends the file; the listener is told on the encoder thread once it is written, or at once when
     * nothing was recording.
     */
    public synchronized void stopRecording(OnEncoderFinishListener listener) {
        if (!mRecording || mHandler == null) {
            if (listener != null) {
                listener.onEncoderFinish();
            }
            return;
        }
        mRecording = false;
        mHandler.obtainMessage(MSG_STOP_RECORDING, listener).sendToTarget();
        mHandler = null;
    }

    /**
     * Hands the texture's current frame to the encoder; frames without a time stamp are dropped.
     */
    public void frameAvailable(SurfaceTexture surfaceTexture) {
        Handler handler = mHandler;
        if (!mRecording || handler == null) {
            return;
        }
        long timestamp = surfaceTexture.getTimestamp();
        if (timestamp == 0) {
            return;
        }
        float[] transform = new float[16];
        surfaceTexture.getTransformMatrix(transform);
        handler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp, transform)
                .sendToTarget();
    }

    private void handleStartRecording(EncoderConfig config) {
        NgLog.i(TAG, "start recording " + config.mOutputFile + " " + config.mWidth + "x" + config.mHeight);
        try {
            prepareEncoder(config);
            prepareEgl(config.mEglContext);
            if (mFilterType != null) {
                mFilter = FilterManager.createFilterForType(mContext, mFilterType);
            } else {
                mFilter = new CameraFilter(FilterManager.getDefaultVertex(), FilterManager.getDefaultFragment());
            }
            mFilter.init();
            mFilter.onInputSizeChanged(mPreviewWidth, mPreviewHeight);
            mFilter.onOutputSizeChanged(config.mWidth, config.mHeight);
            GLES20.glViewport(0, 0, config.mWidth, config.mHeight);
        } catch (Exception e) {
            NgLog.e(TAG, "start recording failed : " + e.getMessage());
            release();
        }
    }

    private void handleFrameAvailable(float[] transform, long timestampNanos) {
        if (mEncoder == null || mEglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        drainEncoder(false);
        System.arraycopy(transform, 0, mTransform, 0, 16);
        if (mFilter instanceof CameraFilter) {
            ((CameraFilter) mFilter).setTextureTransformMatrix(mTransform);
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFilter.onDrawFrame(mTextureId, mCubeBuffer, mTextureBuffer);
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestampNanos);
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    private void handleStopRecording(OnEncoderFinishListener listener) {
        NgLog.i(TAG, "stop recording");
        if (mEncoder != null) {
            drainEncoder(true);
        }
        release();
        if (listener != null) {
            listener.onEncoderFinish();
        }
    }

    private void prepareEncoder(EncoderConfig config) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.mWidth, config.mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mMuxer = new MediaMuxer(config.mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    private void prepareEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], sharedContext, contextAttribs, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mInputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    /**
     * Moves the encoded output to the muxer; at the end of the stream it signals the end and drains
     * until the codec says so.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        if (mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (Exception ignored) {
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (Exception e) {
                NgLog.e(TAG, "muxer stop failed : " + e.getMessage());
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            }
            if (mEglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            }
            EGL14.eglReleaseThread();
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
