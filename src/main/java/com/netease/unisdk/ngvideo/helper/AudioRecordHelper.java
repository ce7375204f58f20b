package com.netease.unisdk.ngvideo.helper;

import android.media.MediaRecorder;

import com.netease.unisdk.ngvideo.log.NgLog;

/**
 * Records the microphone as AAC in an MP4 container (whatever the file's name), so that
 * MuxHelper can join it to the video.
 */
public class AudioRecordHelper {

    private static final String TAG = "AudioRecordHelper";

    private MediaRecorder mRecorder;

    /**
     * False when the microphone can't be had; nothing is then recorded.
     */
    public boolean startRecord(String outPath) {
        stopRecord();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setOutputFile(outPath);
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Exception e) {
            NgLog.e(TAG, "startRecord failed : " + e.getMessage());
            release();
            return false;
        }
    }

    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (Exception e) {
            NgLog.e(TAG, "stopRecord : " + e.getMessage());
        }
        release();
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
    }
}
