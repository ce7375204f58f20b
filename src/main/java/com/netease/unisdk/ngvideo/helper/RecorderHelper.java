/*
 * Records camera video, with optional microphone audio, to an MP4 file through a single static
 * MediaRecorder. startRecord releases any earlier recorder, then configures and starts a new one;
 * stopRecord stops it and releases it. getRecorderParams builds the settings, taking the frame
 * rate from the 480p CamcorderProfile when one is available.
 */
package com.netease.unisdk.ngvideo.helper;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.log.NgLog;

public class RecorderHelper {

  private static MediaRecorder sRecorder = null;

  /**
   * MediaRecorder calls must come in its state order: sources, output format, encoder settings,
   * output file, prepare, start. Moving a call throws, and any failure releases the recorder and
   * returns false.
   */
  public static boolean startRecord(boolean enableAudio, RecorderParams recorderParams,
                                    String outPath, Surface previewSurface) {

    if (null != sRecorder) {
      releaseMediaRecorder();
    }
    sRecorder = new MediaRecorder();
    NgLog.i("RecorderHelper", recorderParams.toString());
    try {
      sRecorder.setCamera(CameraHelper.getCamera());
      if (enableAudio) {
        sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      }
      sRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);


      sRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

      sRecorder.setVideoFrameRate(recorderParams.frameRate);
      sRecorder.setVideoSize(recorderParams.videoWidth, recorderParams.videoHeight);
      sRecorder.setVideoEncodingBitRate(recorderParams.encodingBitRate);
      sRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

      if (enableAudio) {
        sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      }
      sRecorder.setOutputFile(outPath);

      sRecorder.setPreviewDisplay(previewSurface);
      // The orientation hint goes into the file's metadata so players rotate the video to match
      // the display.
      sRecorder.setOrientationHint(CameraHelper.getCameraDisplayOrientation());

      sRecorder.prepare();
      sRecorder.start();

    } catch (Exception e) {
      NgLog.e("RecorderHelper", "startRecord error : " + e.getMessage());
      releaseMediaRecorder();
      return false;
    }
      return true;
  }

  /**
   * stop can throw, for example when nothing was recorded; the error is swallowed so the release
   * still runs.
   */
  public static void stopRecord() {
    NgLog.i("RecorderHelper","stopRecord");
    if (null != sRecorder) {
      try {
        sRecorder.stop();
      } catch (Exception e) {
      }
      releaseMediaRecorder();
    }
  }

  public static class RecorderParams {
    public int frameRate;
    public int encodingBitRate;
    public int videoWidth;
    public int videoHeight;

    @Override
    public String toString() {
      return "RecorderParams{"
              + "frameRate=" + frameRate
              + ", encodingBitRate=" + encodingBitRate
              + ", videoWidth=" + videoWidth
              + ", videoHeight=" + videoHeight
              + '}';
    }
  }

  /**
   * The frame rate comes from the 480p profile, or from NgVideoSettings when that profile is
   * missing; the bit rate always comes from NgVideoSettings.
   */
  public static RecorderParams getRecorderParams(int width, int height) {
    RecorderParams recorderParams = new RecorderParams();
    CamcorderProfile profile = null;
    try {
      profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    } catch (Exception e) {

    }
    if (profile != null) {
      recorderParams.frameRate = profile.videoFrameRate;
    } else {
      recorderParams.frameRate = NgVideoSettings.frameRate;
    }

    recorderParams.encodingBitRate = NgVideoSettings.encodingBitRate;
    recorderParams.videoWidth = width;
    recorderParams.videoHeight = height;

    return recorderParams;
  }

  /**
   * Resets before releasing and then nulls the field, so repeated calls do nothing.
   */
  private static void releaseMediaRecorder() {
    if (null != sRecorder) {
      try {
        sRecorder.reset();
        sRecorder.release();
      } catch (Exception e) {
      }
      sRecorder = null;
    }
  }

}
