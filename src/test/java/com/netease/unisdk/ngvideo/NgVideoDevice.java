package com.netease.unisdk.ngvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.netease.unisdk.ngvideo.data.VideoDataManager;
import com.netease.unisdk.ngvideo.helper.StorageHelper;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's camera and GPU under Robolectric, for runs (`call NgVideoDevice.install`) and tests:
 * a back and a front camera and GL ES 2.0, as a phone has, and the clips its camera records.
 */
public class NgVideoDevice {

    public static void install(Context context) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Writes a clip as the camera records it (frames at 30 a second) to the path; its first frame is
     * what MediaMetadataRetriever gives for the path.
     */
    public static void recordClip(String path, int frames) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(new CameraTrack(frames));
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(path)) {
            container.writeContainer(out.getChannel());
        }
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
    }

    /** A clip of 3 s recorded and saved to the local video list; returns its path. */
    public static String savedClip(Context context) throws IOException {
        String recorded = StorageHelper.getOutputMediaFilePath(context);
        recordClip(recorded, 90);
        String saved = VideoDataManager.saveVideo(recorded);
        ShadowMediaMetadataRetriever.addFrame(saved, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return saved;
    }

    /** H.264 samples of a 64x48 picture at 30 frames a second, every 30th a key frame. */
    private static class CameraTrack extends AbstractTrack {
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final List<Sample> samples = new ArrayList<>();

        CameraTrack(int frames) {
            super("camera");
            metaData.setTimescale(30000);
            metaData.setWidth(64);
            metaData.setHeight(48);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setDataReferenceIndex(1);
            entry.setWidth(64);
            entry.setHeight(48);
            entry.setDepth(24);
            entry.setFrameCount(1);
            description.addBox(entry);
            for (int i = 0; i < frames; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{0, 0, 0, 2, (byte) (i % 30 == 0 ? 0x65 : 0x41), 0})));
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[samples.size()];
            Arrays.fill(durations, 1000);
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            long[] sync = new long[(samples.size() + 29) / 30];
            for (int i = 0; i < sync.length; i++) {
                sync[i] = i * 30 + 1;
            }
            return sync;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
