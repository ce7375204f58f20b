package com.netease.unisdk.ngvideo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.netease.unisdk.ngvideo.data.VideoDataManager;
import com.netease.unisdk.ngvideo.gl.camera.GLCameraView;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's camera and GPU under Robolectric, for runs (`call NgVideoDevice.install`) and tests:
 * a back and a front camera and GL ES 2.0, as a phone has, the clips its camera records (with
 * ShadowDeviceMediaRecorder) and the pictures it takes (ShadowDeviceCamera), the length of the
 * music its player opens, the camera view's surface coming up and time passing at the screen.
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
        ShadowMediaPlayer.setMediaInfoProvider(NgVideoDevice::mediaInfo);
    }

    /** What the player reads of a file: an MP3's length from its frames, else 3 s. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        int millis = 3000;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            File file = new File((String) field.get(source));
            if (file.getName().endsWith(".mp3")) {
                try (MP3TrackImpl track = new MP3TrackImpl(new FileDataSourceImpl(file))) {
                    millis = (int) (track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
                }
            }
        } catch (Exception ignored) {
        }
        return new ShadowMediaPlayer.MediaInfo(millis, 0);
    }

    /**
     * The front dialog's camera view gets its surface, as the window system gives it on a device:
     * a GL view's renderer is told on its GL thread, a plain view's holder callbacks are called.
     */
    public static void surfaceUp() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(ResIdReader.getId(dialog.getContext(), "surface"));
        final int width = view.getWidth() > 0 ? view.getWidth() : 720;
        final int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view instanceof GLCameraView) {
            final GLCameraView glView = (GLCameraView) view;
            final CountDownLatch done = new CountDownLatch(1);
            glView.queueEvent(() -> {
                try {
                    glView.onSurfaceCreated(null, null);
                    glView.onSurfaceChanged(null, width, height);
                } finally {
                    done.countDown();
                }
            });
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the GL thread did not run");
            }
        } else {
            SurfaceView surfaceView = (SurfaceView) view;
            SurfaceHolder holder = surfaceView.getHolder();
            for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, width, height);
            }
        }
    }

    /** The person at the screen waits: the main thread runs and its clock moves on for the time given. */
    public static void idle(int millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1000000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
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
