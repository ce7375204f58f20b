package com.netease.unisdk.ngvideo;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's MP4 writer for a video track: the samples written are kept and, at stop, written to
 * the output path as an MP4 (NgVideoDevice.writeClip) with the track's size and the samples' times.
 */
@Implements(MediaMuxer.class)
public class ShadowDeviceMediaMuxer extends ShadowMediaMuxer {
    private static final Map<Long, Clip> CLIPS = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    private static class Clip {
        final String path;
        int videoTrack = -1;
        int width;
        int height;
        final List<ByteBuffer> samples = new ArrayList<>();
        final List<Long> times = new ArrayList<>();

        Clip(String path) {
            this.path = path;
        }
    }

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        CLIPS.put(ReflectionHelpers.<Long>getField(muxer, "mNativeObject"), new Clip(path));
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        int index = ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        List<String> names = Arrays.asList(keys);
        Clip clip = CLIPS.get(handle);
        if (clip != null && String.valueOf(values[names.indexOf("mime")]).startsWith("video/")) {
            clip.videoTrack = index;
            clip.width = (Integer) values[names.indexOf("width")];
            clip.height = (Integer) values[names.indexOf("height")];
        }
        return index;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int trackIndex, ByteBuffer buffer, int offset,
                                                int size, long presentationTimeUs, int flags) {
        Clip clip = CLIPS.get(handle);
        if (clip == null || trackIndex != clip.videoTrack || (flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        byte[] sample = new byte[size];
        ByteBuffer source = buffer.duplicate();
        source.position(offset);
        source.get(sample);
        clip.samples.add(ByteBuffer.wrap(sample));
        clip.times.add(presentationTimeUs);
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        Clip clip = CLIPS.remove(handle);
        if (clip == null || clip.samples.isEmpty()) {
            return;
        }
        int count = clip.times.size();
        long[] durations = new long[count];
        for (int i = 0; i < count; i++) {
            durations[i] = i + 1 < count ? clip.times.get(i + 1) - clip.times.get(i) : 1000000L / 30;
        }
        try {
            NgVideoDevice.writeClip(clip.path, clip.width, clip.height, 1000000L, clip.samples, durations);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
