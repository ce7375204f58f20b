/*
 * Shows the camera preview in a GLSurfaceView that draws only when the camera delivers a frame,
 * optionally passes it through a user filter, and feeds the drawn texture to a video encoder. The
 * GL thread owns the SurfaceTexture, the textures and the filters: onSurfaceCreated builds the
 * external OES texture and opens the camera, and onDrawFrame updates that texture, draws it
 * directly or through an offscreen texture, and hands the texture id to the encoder. Recording
 * follows the volatile mRecordingStatus: startRecord and stopRecord set it from the caller's
 * thread, and the next onDrawFrame starts or stops the encoder on the GL thread. Callbacks report
 * preview success or failure, the end of recording and still-capture bytes.
 */
package com.netease.unisdk.ngvideo.gl.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.gl.encoder.video.OnEncoderFinishListener;
import com.netease.unisdk.ngvideo.gl.encoder.video.TextureMovieEncoder;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.OpenGlUtils;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera视图，OpenGL ES 渲染，支持滤镜
 */
public class GLCameraView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private static final String TAG = "GLCameraView";

    /**
     * 录制几种状态
     */
    private static final int RECORDING_OFF = 0;
    /**
     * START and END are requests set outside the GL thread; onDrawFrame turns START into ON after
     * starting the encoder, and END into OFF after stopping it.
     */
    private static final int RECORDING_START = 1;
    private static final int RECORDING_ON = 2;
    private static final int RECORDING_END = 3;
    private Activity mActivity;

    public GLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, or this cast throws; the activity is what every
        // CameraHelper call receives.
        mActivity = (Activity) context;
        init();
    }

    /**
     * 录制者
     */
    private TextureMovieEncoder mVideoEncoder;

    /**
     * 输出文件
     */
    private File mOutputFile;

    /**
     * 渲染模块
     */
    private CameraFilter mCameraFilter;

    /**
     * 用户滤镜
     */
    private GPUFilter mFilter;

    /**
     * Vertex and texture coordinates shared by the camera filter, the user filter and the encoder.
     */
    private FloatBuffer mCubeBuffer;
    private FloatBuffer mTextureBuffer;

    /**
     * 相机纹理id
     */
    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Volatile because it is written from caller threads and read on the GL thread in onDrawFrame.
     */
    private volatile int mRecordingStatus;

    private void init() {
        mVideoEncoder = new TextureMovieEncoder();
        // Four bytes per float, in direct native-order memory as GL requires; position(0) after
        // put makes reads start at the first coordinate.
        mCubeBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mCubeBuffer.put(OpenGlUtils.CUBE).position(0);
        mTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mTextureBuffer.put(OpenGlUtils.TEXTURE).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only on requestRender, which the frame-available listener and setFilter
        // call.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private GLCameraCallback mCallback;

    public void setCameraCallback(GLCameraCallback callback) {
        mCallback = callback;
    }

    private GLCaptureCallback mCaptureCallback;

    /**
     * Overload of the same name; Java picks it by argument type, so a GLCaptureCallback lands here
     * rather than in mCallback.
     */
    public void setCameraCallback(GLCaptureCallback callback) {
        mCaptureCallback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        NgLog.i(TAG, "surfaceCreated");
        // 打开相机
        if (null != mSurfaceTexture) {
            setCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Stops any running recording before the camera is released; stopVideoEncoder does nothing
        // when recording is off.
        stopVideoEncoder();
        CameraHelper.release(mActivity);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NgLog.i(TAG, "onSurfaceCreated");

        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);

        // The camera filter object survives a new GL context, but init() runs again because its GL
        // objects died with the old context.
        if (null == mCameraFilter) {
            // 默认渲染器
            mCameraFilter = new CameraFilter(FilterManager.getDefaultVertex(), FilterManager.getDefaultFragment());
        }
        mCameraFilter.init();

        // 创建纹理id（每次创建 GL 上下文时重新创建）
        if (null != mSurfaceTexture) {
            // The old SurfaceTexture is bound to a texture of the lost context, so it is released
            // and replaced.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Reset to -1 so the check below always creates a fresh texture for this context.
        mTextureId = -1;
        if (-1 == mTextureId) {
            mTextureId = OpenGlUtils.getExternalOESTextureID();
            // -1 means texture creation failed; mSurfaceTexture then stays null and onDrawFrame
            // only clears the screen.
            if (-1 != mTextureId) {
                mSurfaceTexture = new SurfaceTexture(mTextureId);
                mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestRender();
                    }
                });
            }
        }

        setCamera();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The stored size is reused by setFilter and onFilterChanged for filter outputs.
        GLES20.glViewport(0, 0, width, height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        if (null == mSurfaceTexture) {
            return;
        }

        // 更新纹理帧，获取纹理数据
        mSurfaceTexture.updateTexImage();

        // Encoder start and stop happen here because initVideoEncoder captures
        // EGL14.eglGetCurrentContext(), which is the view's context only on the GL thread.
        if (RECORDING_START == mRecordingStatus) {
            initVideoEncoder();
        } else if (RECORDING_END == mRecordingStatus) {
            stopVideoEncoder();
        }

        // 获取纹理转化矩阵
        float[] mtx = new float[16];
        // The matrix maps texture coordinates for the frame just latched by updateTexImage.
        mSurfaceTexture.getTransformMatrix(mtx);
        mCameraFilter.setTextureTransformMatrix(mtx);

        int id = mTextureId;
        // 未设置用户自己滤镜
        if (null == mFilter) {
            // 直接绘制
            mCameraFilter.onDrawFrame(id, mCubeBuffer, mTextureBuffer);
        } else {
            // 绘制到纹理再处理
            id = mCameraFilter.onDrawToTexture(id);
            mFilter.onDrawFrame(id, mCubeBuffer, mTextureBuffer);
        }
        // 录制着色处理
        mVideoEncoder.setTextureId(id);
        // 录制
        mVideoEncoder.frameAvailable(mSurfaceTexture);
    }

    /**
     * 初始化相机编码参数
     */
    private void initVideoEncoder() {
        // 预览分辨率
        Camera.Size previewSize = CameraHelper.getPreviewSize();
        mVideoEncoder.setPreviewSize(previewSize.width, previewSize.height);
        mVideoEncoder.setCubeBuffer(mCubeBuffer);
        mVideoEncoder.setTextureBuffer(mTextureBuffer);

        CameraHelper.Size videoSize = CameraHelper.getOptimalVideoSize();
        // The encoded size is half the optimal video size in each dimension, for example 1280x720
        // becomes 640x360.
        mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mOutputFile, videoSize
                .width / 2, videoSize.height / 2, NgVideoSettings.encodingBitRate/*编码码率*/,
                EGL14.eglGetCurrentContext()));
        // Setting ON keeps later frames from starting the encoder again.
        mRecordingStatus = RECORDING_ON;
    }

    /**
     * 停止编码
     */
    private void stopVideoEncoder() {
        // Guards against stopping twice, since both surfaceDestroyed and the END state call this.
        if (RECORDING_OFF == mRecordingStatus) {
            return;
        }
        mVideoEncoder.stopRecording(new OnEncoderFinishListener() {
            @Override
            public void onEncoderFinish() {
                NgLog.i(TAG, "onEncoderFinish");
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // recordFinish is posted to the UI thread; mCallback must have been set.
                        mCallback.recordFinish();
                    }
                });
            }
        });
        mRecordingStatus = RECORDING_OFF;
    }

    /**
     * 配置相机信息
     */
    private void setUpCamera(Camera camera) {
        Camera.Size previewSize = CameraHelper.getPreviewSize();
        // The camera filter learns the preview size before frames arrive.
        mCameraFilter.onInputSizeChanged(previewSize.width, previewSize.height);
        try {
            camera.setPreviewTexture(mSurfaceTexture);
            CameraHelper.startPreview(mActivity);
        } catch (Exception ioe) {
            NgLog.i(TAG, "Preview error : " + ioe.getMessage());
        }
    }

    /**
     * 拍照
     */
    public void startCapture() {
        try {
            Camera camera = CameraHelper.getCamera();
            // Only the JPEG callback is supplied; its raw bytes go to mCaptureCallback when one is
            // set, and any exception is printed.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    NgLog.d(TAG, "onPictureTaken");
                    if (null != mCaptureCallback) {
                        mCaptureCallback.captureFinish(data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录制
     */
    public void startRecord(String videoSavePath) {
        NgLog.i(TAG, "videoSavePath = " + videoSavePath);
        mOutputFile = new File(videoSavePath);
        // mFilter is read once into a local because setFilter replaces it on the GL thread.
        GPUFilter filter = mFilter;
        if (filter != null) {
            mVideoEncoder.setFilter(mActivity, filter.getType());
        }
        mRecordingStatus = RECORDING_START;
    }

    public void stopRecord() {
        NgLog.i(TAG, "stopRecord");
        mRecordingStatus = RECORDING_END;
    }

    /**
     * 设置滤镜
     */
    public void setFilter(final GPUFilter filter) {
        NgLog.i(TAG, "setFilter >> " + filter.getType());
        // Runs on the GL thread because init and destroy create and free GL objects; the old
        // filter is destroyed before the new one is installed.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (null != mFilter) {
                    mFilter.destroy();
                    mFilter = null;
                }
                mFilter = filter;
                mFilter.init();
                mFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
                Camera.Size previewSize = CameraHelper.getPreviewSize();
                mFilter.onInputSizeChanged(previewSize.width, previewSize.height);
                onFilterChanged(previewSize.width, previewSize.height);
            }
        });
        // Redraws so the new filter shows even if no new camera frame arrives.
        requestRender();
    }

    private void onFilterChanged(int previewWidth, int previewHeight) {
        mCameraFilter.onOutputSizeChanged(mSurfaceWidth, mSurfaceHeight);
        // The offscreen framebuffer, sized to the preview, is needed only while a user filter
        // draws from it.
        if (null != mFilter) {
            // 初始化渲染到纹理的帧缓冲
            mCameraFilter.initCameraFrameBuffer(previewWidth, previewHeight);
        } else {
            // 销毁帧缓冲
            mCameraFilter.destroyFramebuffers();
        }
    }

    /**
     * 切换前后相机
     */
    public void changeCamera() {
        // The current camera is stopped and released before the facing flag flips, then setCamera
        // reopens the other camera on the same SurfaceTexture.
        CameraHelper.stopPreview(mActivity);
        CameraHelper.release(mActivity);
        CameraHelper.sFacingFront = !CameraHelper.sFacingFront;
        setCamera();
    }

    /**
     * 打开相机
     */
    private void setCamera() {
        // A failed open reports previewFail; mCallback must be set before any surface is created.
        if (!CameraHelper.openCamera(mActivity)) {
            mCallback.previewFail();
            return;
        }
        try {
            // The view's current width and height are what CameraHelper receives for choosing
            // parameters.
            CameraHelper.setCameraParameters(mActivity,
                    getWidth(), getHeight());
            setUpCamera(CameraHelper.getCamera());
            mCallback.previewSuccess();
        } catch (Exception e) {
            NgLog.e(TAG, "setCameraParameters error :" + e.getMessage());
            // On a parameter error the camera is released so it is not left held, and failure is
            // reported.
            CameraHelper.release(mActivity);
            mCallback.previewFail();
        }
    }

    /**
     * previewSuccess and previewFail run on whichever thread called setCamera, the GL thread or
     * the UI thread; recordFinish always runs on the UI thread.
     */
    public interface GLCameraCallback {
        void previewSuccess();

        void previewFail();

        void recordFinish();
    }

    public interface GLCaptureCallback {
        void captureFinish(byte[] data);
    }
}
