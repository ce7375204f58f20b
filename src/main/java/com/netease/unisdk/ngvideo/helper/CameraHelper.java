package com.netease.unisdk.ngvideo.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.util.List;

/**
 * The one camera the SDK holds, its parameters and the device's orientation while it is open.
 * Orientations are in degrees: the display's rotation, the device's tilt from the orientation
 * sensor (0 upright, 270 turned to landscape) and the camera's display orientation.
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_VIDEO_WIDTH = 1280;

    /** Front camera when true, else back. */
    public static boolean sFacingFront;
    /** The camera is opened to record video (a hint for its parameters). */
    public static boolean sVideoCapture;

    private static Camera sCamera;
    private static int sCameraId = -1;
    private static Camera.Size sPreviewSize;
    private static int sDisplayRotation;
    private static volatile int sSensorOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private static OrientationEventListener sOrientationListener;

    /** A width and height, as recording sizes are given. */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static int getAvailableCamerasCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Opens the camera facing as sFacingFront says, or the first one when none faces that way;
     * false when there is none or it can't be opened.
     */
    public static synchronized boolean openCamera(final Activity activity) {
        if (sCamera != null) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            NgLog.e(TAG, "no camera");
            return false;
        }
        int wanted = sFacingFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        try {
            sCamera = Camera.open(id);
        } catch (Exception e) {
            NgLog.e(TAG, "open camera failed : " + e.getMessage());
            sCamera = null;
        }
        if (sCamera == null) {
            return false;
        }
        sCameraId = id;
        sPreviewSize = null;
        sDisplayRotation = getDisplayRotation(activity);
        startOrientationListener(activity);
        return true;
    }

    public static synchronized void release(Activity activity) {
        if (sOrientationListener != null) {
            sOrientationListener.disable();
            sOrientationListener = null;
        }
        if (sCamera != null) {
            try {
                sCamera.setPreviewCallback(null);
                sCamera.release();
            } catch (Exception e) {
                NgLog.e(TAG, "release camera failed : " + e.getMessage());
            }
            sCamera = null;
        }
    }

    public static Camera getCamera() {
        return sCamera;
    }

    public static synchronized boolean startPreview(Activity activity) {
        if (sCamera == null) {
            return false;
        }
        try {
            sCamera.startPreview();
            return true;
        } catch (Exception e) {
            NgLog.e(TAG, "startPreview failed : " + e.getMessage());
            return false;
        }
    }

    public static synchronized void stopPreview(Activity activity) {
        if (sCamera == null) {
            return;
        }
        try {
            sCamera.stopPreview();
        } catch (Exception e) {
            NgLog.e(TAG, "stopPreview failed : " + e.getMessage());
        }
    }

    /**
     * Hands the camera to MediaRecorder.
     */
    public static void unlock() {
        if (sCamera != null) {
            sCamera.unlock();
        }
    }

    /**
     * Sets the parameters for a preview shown on the surface view.
     */
    public static void setCameraParameters(Activity activity, SurfaceView surfaceView) throws Exception {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        setCameraParameters(activity, width, height);
        sCamera.setPreviewDisplay(surfaceView.getHolder());
    }

    /**
     * Picks the preview size (NgVideoSettings' when the camera has it, else the largest of the
     * view's aspect ratio), focus, exposure and display orientation.
     */
    public static void setCameraParameters(Activity activity, int viewWidth, int viewHeight) throws Exception {
        if (sCamera == null) {
            throw new IllegalStateException("camera not opened");
        }
        sDisplayRotation = getDisplayRotation(activity);
        Camera.Parameters parameters = sCamera.getParameters();
        Camera.Size preview = choosePreviewSize(parameters.getSupportedPreviewSizes(),
                Math.max(viewWidth, viewHeight), Math.min(viewWidth, viewHeight));
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        int exposure = Math.max(parameters.getMinExposureCompensation(),
                Math.min(parameters.getMaxExposureCompensation(), NgVideoSettings.exposureCompensation));
        parameters.setExposureCompensation(exposure);
        parameters.setRecordingHint(sVideoCapture);
        sCamera.setParameters(parameters);
        sCamera.setDisplayOrientation(getCameraDisplayOrientation());
        sPreviewSize = sCamera.getParameters().getPreviewSize();
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, int longSide, int shortSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width == NgVideoSettings.previewWidth && size.height == NgVideoSettings.previewHeight) {
                return size;
            }
        }
        float ratio = shortSide == 0 ? 16f / 9 : longSide / (float) shortSide;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > MAX_PREVIEW_WIDTH) {
                continue;
            }
            float diff = Math.abs(size.width / (float) size.height - ratio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /**
     * The preview size set last, or the camera's current one.
     */
    public static Camera.Size getPreviewSize() {
        if (sPreviewSize == null && sCamera != null) {
            sPreviewSize = sCamera.getParameters().getPreviewSize();
        }
        return sPreviewSize;
    }

    /**
     * The camera's video sizes, or null when it lists none (its preview sizes then serve).
     */
    public static List<Camera.Size> getSupportedVideoSizes() {
        if (sCamera == null) {
            return null;
        }
        return sCamera.getParameters().getSupportedVideoSizes();
    }

    /**
     * NgVideoSettings' frame size when set; else the largest video size (up to 1280 wide) of the
     * preview's aspect ratio; else the preview size.
     */
    public static Size getOptimalVideoSize() {
        if (NgVideoSettings.optimalVideoWidth > 0 && NgVideoSettings.optimalVideoHeight > 0) {
            return new Size(NgVideoSettings.optimalVideoWidth, NgVideoSettings.optimalVideoHeight);
        }
        Camera.Size preview = getPreviewSize();
        if (preview == null) {
            return new Size(640, 480);
        }
        List<Camera.Size> sizes = getSupportedVideoSizes();
        if (sizes == null && sCamera != null) {
            sizes = sCamera.getParameters().getSupportedPreviewSizes();
        }
        Size best = null;
        if (sizes != null) {
            float ratio = preview.width / (float) preview.height;
            for (Camera.Size size : sizes) {
                if (size.width <= MAX_VIDEO_WIDTH && Math.abs(size.width / (float) size.height - ratio) <= 0.01f
                        && (best == null || size.width > best.width)) {
                    best = new Size(size.width, size.height);
                }
            }
        }
        return best != null ? best : new Size(preview.width, preview.height);
    }

    /**
     * Degrees the camera's image is turned to show upright on the display (mirrored for the front
     * camera).
     */
    public static int getCameraDisplayOrientation() {
        if (sCameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(sCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + sDisplayRotation) % 360) % 360;
        }
        return (info.orientation - sDisplayRotation + 360) % 360;
    }

    /**
     * The device's tilt from the orientation sensor (0..359); before a reading, the tilt that
     * matches the display's rotation.
     */
    public static int getSrcScreenOrientation() {
        int orientation = sSensorOrientation;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return (360 - sDisplayRotation) % 360;
        }
        return orientation;
    }

    /**
     * Degrees a recording must be turned to stand upright: how far the device is held from the
     * display's rotation, in steps of 90 (0 when held as the display is shown).
     */
    public static int getScreenOrientation() {
        int tilt = ((getSrcScreenOrientation() + 45) / 90 * 90) % 360;
        return (tilt + sDisplayRotation) % 360;
    }

    private static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static void startOrientationListener(Activity activity) {
        if (sOrientationListener != null) {
            return;
        }
        sSensorOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        sOrientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    sSensorOrientation = orientation;
                }
            }
        };
        if (sOrientationListener.canDetectOrientation()) {
            sOrientationListener.enable();
        }
    }
}
