package com.netease.unisdk.ngvideo;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

/**
 * The device's recorder: stopping leaves at the output path the MP4 the camera recorded, one frame
 * for each 1/30 s since start; a recorder given no video source records only the microphone (a
 * silent sound track as long as the recording, in whole seconds).
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;
    private boolean video;

    @Implementation
    @Override
    protected void setVideoSource(int videoSource) {
        super.setVideoSource(videoSource);
        video = true;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.nanoTime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        long millis = (System.nanoTime() - startedAt) / 1000000;
        try {
            if (video) {
                NgVideoDevice.recordClip(getOutputPath(), (int) Math.max(1, millis * 30 / 1000));
            } else {
                NgVideoDevice.recordSound(getOutputPath(), millis);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
