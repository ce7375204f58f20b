package com.netease.unisdk.ngvideo.gl.encoder.video;

/**
 * Told on the encoder's thread once the movie file is complete.
 */
public interface OnEncoderFinishListener {
    void onEncoderFinish();
}
