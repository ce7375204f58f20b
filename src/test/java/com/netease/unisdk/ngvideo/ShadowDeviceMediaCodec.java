package com.netease.unisdk.ngvideo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * The device's video encoder fed through an input surface: from start it gives out an encoded frame
 * for each 1/30 s that passed, as the camera's recorder does (NgVideoDevice.frame), and once the end
 * of the input is signalled, the frames up to then and the end of the stream. Codecs fed through
 * buffers are Robolectric's.
 */
@Implements(MediaCodec.class)
public class ShadowDeviceMediaCodec extends ShadowMediaCodec {
    private MediaFormat surfaceFormat;
    private long startedAt;
    private boolean formatGiven;
    private int framesOut;
    private int lastFrame = -1;
    private boolean ended;
    private ByteBuffer output;

    @Implementation
    protected Surface createInputSurface() {
        MediaFormat input = getInputFormat();
        surfaceFormat = MediaFormat.createVideoFormat(input.getString(MediaFormat.KEY_MIME),
                input.getInteger(MediaFormat.KEY_WIDTH), input.getInteger(MediaFormat.KEY_HEIGHT));
        return ReflectionHelpers.callConstructor(Surface.class);
    }

    @Implementation
    @Override
    protected void native_start() {
        super.native_start();
        startedAt = System.nanoTime();
    }

    @Implementation
    protected void signalEndOfInputStream() {
        lastFrame = Math.max(1, framesDue());
    }

    private int framesDue() {
        return (int) ((System.nanoTime() - startedAt) * 30 / 1000000000L);
    }

    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (surfaceFormat == null) {
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
        if (!formatGiven) {
            formatGiven = true;
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
        }
        long timeUs = framesOut * 1000000L / 30;
        if (framesOut < (lastFrame >= 0 ? lastFrame : framesDue())) {
            output = ByteBuffer.wrap(NgVideoDevice.frame(framesOut));
            info.set(0, output.remaining(), timeUs, framesOut % 30 == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            framesOut++;
            return 0;
        }
        if (lastFrame >= 0 && !ended) {
            ended = true;
            output = ByteBuffer.allocate(0);
            info.set(0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }
        return MediaCodec.INFO_TRY_AGAIN_LATER;
    }

    @Implementation
    @Override
    protected MediaFormat getOutputFormat() {
        return surfaceFormat != null ? surfaceFormat : super.getOutputFormat();
    }

    @Implementation
    @Override
    protected ByteBuffer getBuffer(boolean input, int index) {
        return surfaceFormat != null && !input ? output : super.getBuffer(input, index);
    }

    @Implementation
    @Override
    protected void releaseOutputBuffer(int index, boolean render) {
        if (surfaceFormat == null) {
            super.releaseOutputBuffer(index, render);
        }
    }
}
