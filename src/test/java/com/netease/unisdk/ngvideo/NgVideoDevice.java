package com.netease.unisdk.ngvideo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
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
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.netease.bgm.BgmServer;
import com.netease.unisdk.ngvideo.data.VideoDataManager;
import com.netease.unisdk.ngvideo.gl.camera.GLCameraView;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's camera and GPU under Robolectric, for runs (`call NgVideoDevice.install`) and tests:
 * a back and a front camera and GL ES 2.0, as a phone has, the clips its camera records (with
 * ShadowDeviceMediaRecorder, or ShadowDeviceMediaCodec and ShadowDeviceMediaMuxer from a GL view that
 * ShadowDeviceGLSurfaceView draws on the frames the camera gives its ShadowDeviceSurfaceTexture) and
 * the pictures it takes (ShadowDeviceCamera), the length of the music its player opens, the camera
 * view's surface coming up and time passing at the screen.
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
            ((ShadowDeviceGLSurfaceView) Shadow.extract(glView)).surfaceUp();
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

    /** Writes a clip as the camera records it (frames at 30 a second, 64x48) to the path. */
    public static void recordClip(String path, int frames) throws IOException {
        List<ByteBuffer> samples = new ArrayList<>();
        long[] durations = new long[frames];
        for (int i = 0; i < frames; i++) {
            samples.add(ByteBuffer.wrap(frame(i)));
            durations[i] = 1000;
        }
        writeClip(path, 64, 48, 30000, samples, durations);
    }

    /** Writes what the microphone records (silent MP3 frames, as the BGM server's music) as an MP4 to the path. */
    public static void recordSound(String path, long millis) throws IOException {
        Movie movie = new Movie();
        byte[] frames = BgmServer.silentMp3((int) Math.max(1, (millis + 999) / 1000));
        movie.addTrack(new MP3TrackImpl(new MemoryDataSourceImpl(frames)));
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(path)) {
            container.writeContainer(out.getChannel());
        }
    }

    /** The encoded frame I of a clip: an H.264 NAL unit, every 30th (from 0) a key frame. */
    static byte[] frame(int i) {
        return new byte[]{0, 0, 0, 2, (byte) (i % 30 == 0 ? 0x65 : 0x41), 0};
    }

    /** Writes an MP4 of one H.264 track of the samples (durations in the timescale), key frames as frame() gives. */
    static void writeClip(String path, int width, int height, long timescale, List<ByteBuffer> samples,
                          long[] durations) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(new CameraTrack(width, height, timescale, samples, durations));
        DefaultMp4Builder builder = new DefaultMp4Builder();
        // mp4parser's default fragmenter leaves a video of a second or less without chunks.
        builder.setFragmenter(new DefaultFragmenterImpl(2));
        Container container = builder.build(movie);
        try (FileOutputStream out = new FileOutputStream(path)) {
            container.writeContainer(out.getChannel());
        }
    }

    /** A clip of 3 s recorded and saved to the local video list; returns its path. */
    public static String savedClip(Context context) throws IOException {
        String recorded = StorageHelper.getOutputMediaFilePath(context);
        recordClip(recorded, 90);
        return VideoDataManager.saveVideo(recorded);
    }

    /** H.264 samples of a picture, those starting with a key frame NAL unit (type 5) the sync samples. */
    private static class CameraTrack extends AbstractTrack {
        private final TrackMetaData metaData = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        CameraTrack(int width, int height, long timescale, List<ByteBuffer> frames, long[] durations) {
            super("camera");
            this.durations = durations;
            metaData.setTimescale(timescale);
            metaData.setWidth(width);
            metaData.setHeight(height);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setDataReferenceIndex(1);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDepth(24);
            entry.setFrameCount(1);
            description.addBox(entry);
            for (ByteBuffer frame : frames) {
                samples.add(new SampleImpl(frame));
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            List<Long> sync = new ArrayList<>();
            for (int i = 0; i < samples.size(); i++) {
                if ((samples.get(i).asByteBuffer().get(4) & 0x1F) == 5) {
                    sync.add(i + 1L);
                }
            }
            long[] numbers = new long[sync.size()];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = sync.get(i);
            }
            return numbers;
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
