/*
 * Static facade that a host game calls to drive video and picture capture, playback and cache
 * cleanup. ntInit builds the single instance around the host Activity, a Mediator and the task
 * executor. It must run before the capture and play entry points, which otherwise log an error and
 * return. Those entry points set CameraHelper's static camera flags, then post the Mediator call
 * onto the UI thread, rechecking the instance there in case ntDestroy ran in between. ntSetPropStr
 * writes string settings into the static fields of NgVideoSettings, parsing sizes, numbers and
 * colors on the way.
 */
package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.activity.CaptureProxyActivity;
import com.netease.unisdk.ngvideo.data.FilterManager;
import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.FilterCaptureDialog;
import com.netease.unisdk.ngvideo.view.Mediator;

import java.io.File;

public class NgVideoManager {

    /**
     * Single live instance, replaced by ntInit and nulled by ntDestroy; the capture and play entry
     * points check it before use.
     */
    private static NgVideoManager sInstance;

    private static final String TAG = "NgVideoManager";

    private Activity mActivity;
    private Mediator mMediator;

    /**
     * TaskExecutor is initialized here and shut down in clear, so each ntInit and ntDestroy pair
     * opens and closes it once.
     */
    private NgVideoManager(Activity activity) {
        TaskExecutor.init(2, 5, 0);

        mActivity = activity;
        mMediator = new Mediator(activity);
    }

    public static void ntInit(Activity activity, NgVideoCallback callback, GLSurfaceView glview) {
        // Re-initializing tears down the previous instance first, so its executor and Mediator are
        // released before the new ones are created.
        if (sInstance != null) {
            ntDestroy();
        }
        sInstance = new NgVideoManager(activity);
        sInstance.mMediator.setGlView(glview);
        sInstance.mMediator.setCallback(callback);
        // Runs after sInstance is assigned because ntUniSdkDebug reads the Activity from
        // sInstance; before that it would report false.
        NgLog.setDebug(ntUniSdkDebug());
    }

    public static void ntOnResume() {
        if (sInstance == null) {
            return;
        }
        sInstance.mMediator.onResume();
    }

    public static void ntOnPause() {
        if (sInstance == null) {
            return;
        }
        sInstance.mMediator.onPause();
    }

    /**
     * 打开摄像头（后置）拍摄一个短视频
     */
    public static void ntCapture() {
        NgLog.i(TAG, "ntCapture");
        if (sInstance == null) {
            NgLog.e(TAG, "not call ntInit");
            return;
        }

        if (TextUtils.isEmpty(NgVideoSettings.uid)) {
            NgLog.e(TAG, "must set uid");
            return;
        }
        CameraHelper.sFacingFront = false;//摄像头方向，后置摄像头
        CameraHelper.sVideoCapture = true;
        // Dialog work is posted to the UI thread because callers may be on another thread; the
        // inner null check covers an ntDestroy that lands before the Runnable runs.
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                // Passes false here, while ntCaptureForZone passes true for the direct-record
                // mode.
                sInstance.mMediator.openRecordDialog(false);
            }
        });
    }

    public static void ntCapturePic() {
        NgLog.i(TAG, "ntCapture");
        if (sInstance == null) {
            NgLog.e(TAG, "not call ntInit");
            return;
        }

        if (TextUtils.isEmpty(NgVideoSettings.uid)) {
            NgLog.e(TAG, "must set uid");
            return;
        }
        CameraHelper.sFacingFront = true;
        CameraHelper.sVideoCapture = true;
        // Unlike ntCapture, this path uses the front camera and starts CaptureProxyActivity
        // directly instead of posting a dialog to the UI thread.
        sInstance.mActivity.startActivity(new Intent(sInstance.mActivity, CaptureProxyActivity.class));
    }

    public static void ntCapturePic(final Activity activity, final FilterCaptureDialog.OnCloseCallback onCloseCallback) {
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                // Opens the filter dialog over the Activity passed in, not the one given to
                // ntInit, and hands it the close callback.
                sInstance.mMediator.openFilterCaptureDialog(activity, onCloseCallback);
            }
        });
    }

    /**
     * 直接录制一段视频
     */
    public static void ntCaptureForZone() {
        NgLog.i(TAG, "ntCaptureForZone");
        if (sInstance == null) {
            NgLog.e(TAG, "not call ntInit");
            return;
        }

        if (TextUtils.isEmpty(NgVideoSettings.uid)) {
            NgLog.e(TAG, "must set uid");
            return;
        }
        // With only one camera, sFacingFront keeps whatever the last capture call left, e.g. false
        // after ntCapture.
        if (CameraHelper.getAvailableCamerasCount() > 1) {
            CameraHelper.sFacingFront = true;
        }
        // This is the one entry point that clears sVideoCapture; ntCapture and ntCapturePic set it
        // true.
        CameraHelper.sVideoCapture = false;
        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                sInstance.mMediator.openRecordDialog(true);
            }
        });
    }

    public static String ntGetVideoRootPath(Context context) {
        String path = StorageHelper.getVideoRootPath(context);
        // Ensures a trailing separator so callers can append a file name, e.g. "/sdcard/NgVideo"
        // becomes "/sdcard/NgVideo/".
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    /**
     * 直接播放一段视频
     * @param videoPath 本地路径
     */
    public static void ntPlayVideo(final String videoPath) {
        NgLog.i(TAG, "ntPlayVideo");
        // The path check comes before the init check, so a rejected path is reported even when
        // ntInit was never called.
        if (FileUtils.isEmptyFile(videoPath)) {
            NgLog.e(TAG, "empty videoPath or file is empty");
            return;
        }

        if (sInstance == null) {
            NgLog.e(TAG, "not call ntInit");
            return;
        }

        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                sInstance.mMediator.openPlayDialogFromGame(videoPath);
            }
        });
    }

    /**
     * 播放空间的视频
     * @param videoPath 本地路径
     */
    public static void ntPlayZoneVideo(final String videoPath) {
        NgLog.i(TAG, "ntPlayZoneVideo");
        if (FileUtils.isEmptyFile(videoPath)) {
            NgLog.e(TAG, "empty videoPath or file is empty");
            return;
        }

        if (sInstance == null) {
            NgLog.e(TAG, "not call ntInit");
            return;
        }

        sInstance.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInstance == null) {
                    return;
                }
                // Uses the same dialog call as ntPlayVideo.
                sInstance.mMediator.openPlayDialogFromGame(videoPath);
            }
        });
    }

    public static void ntSetPropStr(String key, String value) {
        // A null value is ignored for every key, so no setting can be reset to null through here;
        // unknown keys are ignored as well.
        if (value == null) {
            return;
        }
        if ("DEBUG_MODE".equals(key)) {
            boolean debug = "0".equals(value) ? true : false;
            NgLog.setDebug( debug ? debug : ntUniSdkDebug());
        } else if ("UID".equals(key)) {
            NgVideoSettings.uid = value;
        } else if ("VIDEO_CACHE_PATH".equals(key)) {
            NgVideoSettings.videoCachePath = value;
        } else if ("VIDEO_SAVED_PATH".equals(key)) {
            NgVideoSettings.videoSavedPath = value;
        } else if ("VIDEO_PREVIEW_SIZE".equals(key)) {
            // Sizes are width and height joined by x or X, e.g. "1280x720" stores 1280 and 720;
            // without either letter the old values are kept.
            String[] width_height = splitXY(value);
            if (width_height != null) {
                NgVideoSettings.previewWidth = toInt(width_height[0]);
                NgVideoSettings.previewHeight = toInt(width_height[1]);
            }
        } else if ("VIDEO_FRAME_SIZE".equals(key)) {
            String[] width_height = splitXY(value);
            if (width_height != null) {
                NgVideoSettings.optimalVideoWidth = toInt(width_height[0]);
                NgVideoSettings.optimalVideoHeight = toInt(width_height[1]);
            }
        } else if ("VIDEO_THUMB_SIZE".equals(key)) {
            String[] width_height = splitXY(value);
            if (width_height != null) {
                NgVideoSettings.videoThumbnailWidth = toInt(width_height[0]);
                NgVideoSettings.videoThumbnailHeight = toInt(width_height[1]);
            }
        } else if ("MAX_CAPTURE_DURATION".equals(key)) {
            // Numeric keys go through toInt, so text that does not parse stores 0 rather than
            // keeping the previous value.
            NgVideoSettings.maxRecordTime = toInt(value);
        } else if ("MAX_LOCAL_VIDEOS".equals(key)) {
            NgVideoSettings.maxLocalSavedVideoCount = toInt(value);
        } else if ("VIDEO_FILE_NAME_PREFIX".equals(key)) {
            NgVideoSettings.videoFileNamePrefix = value;
        } else if ("VIDEO_CACHE_FILE_DURITION".equals(key)) {
            NgVideoSettings.videoCacheFileDurition = toInt(value);
        } else if ("FRAME_RATE".equals(key)) {
            NgVideoSettings.frameRate = toInt(value);
        } else if ("ENCODING_BIT_RATE".equals(key)) {
            NgVideoSettings.encodingBitRate = toInt(value);
        } else if ("MIN_STORAGE".equals(key)) {
            NgVideoSettings.minStorage = toInt(value);
        } else if ("EXPOSURECOMPENSATION".equals(key)) {
            NgVideoSettings.exposureCompensation = toInt(value);
        } else if ("ZONE_VIDEO_FILENAME_SUFFIX".equals(key)) {
            NgVideoSettings.zoneVideoFileNameSuffix = value;
        } else if ("BGM_SAVED_PATH".equals(key)) {
            NgVideoSettings.bgmSavedPath = value;
        } else if ("BGM_REQUEST_URL".equals(key)) {
            NgVideoSettings.bgmRequestUrl = value;
        } else if ("FILTER_OFF".equals(key)) {
            // Flags become true only for the exact string "1"; any other value, including "true",
            // stores false.
            NgVideoSettings.filterOff = "1".equals(value) ? true : false;
        } else if ("FILE_NEW_SUFFIX".equals(key)) {
            NgVideoSettings.muxFileNameSuffix = value;
        } else if ("VIDEO_WITH_FILTER".equals(key)) {
            NgVideoSettings.videoFilterOn = "1".equals(value) ? true : false;
        } else if ("CLOSE_FFMPEG".equals(key)) {
            NgVideoSettings.closeFfmpeg = "1".equals(value) ? true : false;
        } else if ("SUBTITLE_FONT_SIZE".equals(key)) {
            NgVideoSettings.subtitleFontSize = toInt(value);
        } else if ("SUBTITLE_COLOR".equals(key)) {
            try {
                // Expects red, green and blue joined by *, e.g. "255*128*0" gives ff, 80 and 00
                // and stores "&H000080ff" with blue first; fewer than three parts throws and the
                // old color stays.
                String[] arr = value.split("\\*");
                int r = toInt(arr[0]);
                int g = toInt(arr[1]);
                int b = toInt(arr[2]);
                String hexR = String.format("%02x", r);
                String hexG = String.format("%02x", g);
                String hexB = String.format("%02x", b);
                //&H是FFmpeg对于AABBGGRR十六进制色彩表示的约定
                NgVideoSettings.subtitleColor = "&H00"+hexB + hexG + hexR;
            } catch (Exception e) {
            }
        } else if ("BEAUTY_FILTER_OFF".equals(key)) {
            try {
                // Value is a /-separated list, e.g. "a/b" gives two entries, handed to
                // FilterManager under the beauty filter's type name.
                String[] arr = value.split("\\/");
                FilterManager.addNotSupportFilterAndModelList(FilterType.BEAUTY.toString(), arr);
            } catch (Exception e) {
            }
        } else if ("SKINWHITEN_FILTER_OFF".equals(key)) {
            try {
                String[] arr = value.split("\\/");
                FilterManager.addNotSupportFilterAndModelList(FilterType.SKINWHITEN.toString(), arr);
            } catch (Exception e) {
            }
        } else if ("HEALTHY_FILTER_OFF".equals(key)) {
            try {
                String[] arr = value.split("\\/");
                FilterManager.addNotSupportFilterAndModelList(FilterType.HEALTHY.toString(), arr);
            } catch (Exception e) {
            }
        } else if ("TFF_FILE_PATH".equals(key)) {
            NgVideoSettings.tffFilePath = value;
        } else if ("SHOW_CARTOON".equals(key)) {
            NgVideoSettings.showCartoon = "1".equals(value) ? true : false;
        } else if("PIC_STORAGE_PATH".equals(key)){
            NgVideoSettings.picStoragePath = value;
        }
    }

    private static String[] splitXY(String value) {
        String[] width_height = null;
        if (value.contains("x")) {
            // If both x and X appear, the split on X below replaces this result.
            width_height = value.split("x");
        }
        if (value.contains("X")) {
            width_height = value.split("X");
        }
        return width_height;
    }

    private static int toInt(String value) {
        int result = 0;
        try {
            // Null, empty or non-numeric text, or a number outside int range, throws and leaves 0.
            result = Integer.valueOf(value);
        } catch (Exception e) { }
        return result;
    }

    public static void ntDestroy() {
        if (sInstance != null) {
            sInstance.clear();
            sInstance = null;
        }
    }

    /**
     * Needs only uid, not ntInit. The same age limit is applied to the cache folder on both
     * external and internal storage.
     */
    public static void ntClearVideoCache(Context context)  {
        if (TextUtils.isEmpty(NgVideoSettings.uid)) {
            NgLog.e(TAG, "must set uid");
            return;
        }
        StorageHelper.deleteFileByTime(
                StorageHelper.getExternalDir(context, NgVideoSettings.videoCachePath),
                NgVideoSettings.videoCacheFileDurition);
        StorageHelper.deleteFileByTime(
                StorageHelper.getInternalDir(context, NgVideoSettings.videoCachePath),
                NgVideoSettings.videoCacheFileDurition);
    }

    private static boolean ntUniSdkDebug() {
        if (sInstance != null && sInstance.mActivity != null) {
            try {
                // Debug is on only when this system setting holds exactly 1; a missing setting or
                // no instance yields false.
                return 1 == Settings.System.getInt(sInstance.mActivity.getContentResolver(),
                        "NtUniSdkDebug_key");
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Releases what the constructor created: the task executor and the Mediator, which is nulled
     * so a second clear skips it.
     */
    private void clear() {
        TaskExecutor.shutdown();
        if (mMediator != null) {
            mMediator.clear();
            mMediator = null;
        }
    }

}
