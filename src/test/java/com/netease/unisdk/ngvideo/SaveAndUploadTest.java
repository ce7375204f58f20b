package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.util.Matrix;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.helper.FFmpegHelper;
import com.netease.unisdk.ngvideo.helper.FFmpegNativeHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.helper.StorageHelper;
import com.netease.unisdk.ngvideo.view.Mediator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recorded clip saved locally with its music and lyrics, a clip handed to the game for upload,
 * a zone clip merged with its music for upload, and the rotate pass after recording, all with
 * the FFmpeg stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAndUploadTest {

    private Activity activity;
    private Mediator mediator;
    private final List<String> uploads = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NgVideoManager.ntSetPropStr("UID", "1001");
        mediator = new Mediator(activity);
        mediator.setCallback(new NgVideoCallback() {
            @Override
            public void startUpload(String videoPath) {
                uploads.add(videoPath);
            }

            @Override
            public void startUploadZone(String videoPath) {
                uploads.add("zone " + videoPath);
            }

            @Override
            public void onSdkViewClosed(String errorInfo) {
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        mediator.clear();
        BgmPlayer.stop();
        LrcManager.clear();
    }

    /** The preview dialog of a finished recording, its surface up and the clip playing. */
    private Dialog preview(String clip, String music) {
        mediator.openPlayDialogFromRecordDialog(clip, music);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SurfaceView surface = dialog.findViewById(ResIdReader.getId(activity, "surface"));
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void waitFor(File file) {
        for (int i = 0; i < 250 && !file.exists(); i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Music 101 (5 s) with its lyrics, parsed; returns the music's path. */
    private String zoneMusic() throws Exception {
        File bgm = new File(activity.getFilesDir(), "bgm/101");
        assertTrue(bgm.mkdirs());
        String music = new File(bgm, "101.mp3").getPath();
        try (FileOutputStream out = new FileOutputStream(music)) {
            for (int i = 0; i < 5 * 44100 / 1152; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(bgm, "101.subtitle"))) {
            out.write("[ti:t]\n[00:00.50]one\n[00:01.50]two\n".getBytes(StandardCharsets.UTF_8));
        }
        LrcManager.parseLrc(bgm.getPath());
        return music;
    }

    @Test
    public void aZoneClipIsSavedWithItsMusicAndLyricsInOneFile() throws Exception {
        String music = zoneMusic();
        String recorded = StorageHelper.getZoneOutputMediaFilePath(activity, 101);
        NgVideoDevice.recordClip(recorded, 90);
        assertTrue(FFmpegHelper.supportFFmpeg());

        Dialog dialog = preview(recorded, music);
        dialog.findViewById(ResIdReader.getId(activity, "save_btn")).performClick();
        File saved = new File(new File(recorded).getParentFile().getParentFile(), NgVideoSettings.videoSavedPath
                + "/" + new File(recorded).getName().replace("zone", "wqb"));
        waitFor(saved);

        assertTrue(saved.exists());
        Movie merged = MovieCreator.build(saved.getPath());
        List<String> handlers = new ArrayList<>();
        for (Track track : merged.getTracks()) {
            handlers.add(track.getHandler());
        }
        assertEquals(Arrays.asList("vide", "soun", "sbtl"), handlers);
        Track video = merged.getTracks().get(0);
        Track sound = merged.getTracks().get(1);
        assertEquals(90, video.getSamples().size());
        assertEquals(1152, sound.getSampleDurations()[0]);
        assertEquals(3 * 44100 / 1152, sound.getSamples().size());
        // a gap, then one cue a lyric line, cut to the video's 3 s
        assertArrayEquals(new long[]{500, 1000, 1500}, merged.getTracks().get(2).getSampleDurations());
        assertTrue(new File(saved.getPath() + ".jpg").length() > 0);
    }

    @Test
    public void anUploadedZoneClipIsMergedWithItsMusicAndReachesTheGame() throws Exception {
        String music = zoneMusic();
        String recorded = StorageHelper.getZoneOutputMediaFilePath(activity, 101);
        NgVideoDevice.recordClip(recorded, 60);

        Dialog dialog = preview(recorded, music);
        dialog.findViewById(ResIdReader.getId(activity, "upload_btn")).performClick();
        for (int i = 0; i < 250 && uploads.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }

        assertEquals(1, uploads.size());
        String merged = uploads.get(0).substring("zone ".length());
        assertTrue(uploads.get(0), uploads.get(0).startsWith("zone ") && !merged.equals(recorded));
        assertEquals(3, MovieCreator.build(merged).getTracks().size());
        assertTrue(new File(merged + ".jpg").length() > 0);
    }

    @Test
    public void anUploadedClipGetsItsThumbnailAndReachesTheGame() throws Exception {
        String recorded = StorageHelper.getOutputMediaFilePath(activity);
        NgVideoDevice.recordClip(recorded, 30);

        Dialog dialog = preview(recorded, null);
        dialog.findViewById(ResIdReader.getId(activity, "upload_btn")).performClick();
        waitFor(new File(recorded + ".jpg"));
        for (int i = 0; i < 50 && uploads.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }

        assertEquals(Arrays.asList(recorded), uploads);
        assertTrue(new File(recorded).exists());
        assertTrue(new File(recorded + ".jpg").length() > 0);
    }

    @Test
    public void aClipWithNoFrameIsNotHandedToTheGame() throws Exception {
        String recorded = StorageHelper.getOutputMediaFilePath(activity);
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write("cut off".getBytes(StandardCharsets.UTF_8));
        }

        Dialog dialog = preview(recorded, null);
        dialog.findViewById(ResIdReader.getId(activity, "upload_btn")).performClick();
        for (int i = 0; i < 50 && new File(recorded).exists(); i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }

        assertTrue(uploads.isEmpty());
        assertFalse(new File(recorded).exists());
    }

    @Test
    public void theRotatePassTagsACopyAndKeepsTheSourceWhenItFails() throws Exception {
        String recorded = StorageHelper.getOutputMediaFilePath(activity);
        NgVideoDevice.recordClip(recorded, 45);

        String rotated = FFmpegNativeHelper.setRotate(recorded, 90);

        assertEquals(recorded.replace(".mp4", "_r90.mp4"), rotated);
        assertFalse(new File(recorded).exists());
        assertEquals(Matrix.ROTATE_90, MovieCreator.build(rotated).getTracks().get(0).getTrackMetaData().getMatrix());
        assertEquals(45, MovieCreator.build(rotated).getTracks().get(0).getSamples().size());

        File broken = new File(activity.getFilesDir(), "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(broken.getPath(), FFmpegNativeHelper.setRotate(broken.getPath(), 90));
        assertTrue(broken.exists());
    }
}
