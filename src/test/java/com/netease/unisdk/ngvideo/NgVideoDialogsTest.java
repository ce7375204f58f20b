package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.netease.unisdk.ngvideo.activity.CaptureProxyActivity;
import com.netease.unisdk.ngvideo.gl.camera.GLCameraView;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's screens open from its facade and closing reports to the game; a
 * recording through the filtered GL view ends in its preview.
 */
@RunWith(RobolectricTestRunner.class)
public class NgVideoDialogsTest {

    private Activity activity;
    private final List<String> closed = new ArrayList<>();
    private final List<String> uploads = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NgVideoManager.ntInit(activity, new NgVideoCallback() {
            @Override
            public void startUpload(String videoPath) {
                uploads.add(videoPath);
            }

            @Override
            public void startUploadZone(String videoPath) {
            }

            @Override
            public void onSdkViewClosed(String errorInfo) {
                closed.add(errorInfo);
            }
        }, null);
        NgVideoManager.ntSetPropStr("UID", "1001");
    }

    @After
    public void tearDown() {
        CameraHelper.release(null);
        NgVideoManager.ntDestroy();
    }

    private View shown(String id) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog.findViewById(ResIdReader.getId(activity, id));
    }

    /** Records two seconds in the shown recorder and waits until the preview replaces it. */
    private void recordAndStop(Dialog record) throws InterruptedException {
        NgVideoDevice.surfaceUp();
        NgVideoDevice.idle(500);
        shown("record_btn").performClick();
        NgVideoDevice.idle(2000);
        shown("record_btn").performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == record; i++) {
            NgVideoDevice.idle(100);
        }
    }

    @Test
    public void withoutGlTheCaptureOpensThePlainRecordDialogAndItsCloseReports() {
        NgVideoManager.ntCapture();
        View surface = shown("surface");
        assertEquals(android.view.SurfaceView.class, surface.getClass());

        shown("close_btn").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, closed.size());
        assertEquals("", closed.get(0));
    }

    @Test
    public void withGlTheFilterRecordDialogRecordsThroughTheGlViewAndOpensThePreview() throws Exception {
        NgVideoDevice.install(activity);
        NgVideoManager.ntCapture();
        assertTrue(shown("surface") instanceof GLCameraView);
        for (int i = 0; i < 50 && shown("filter_btn").getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        assertEquals(View.VISIBLE, shown("filter_btn").getVisibility());
        assertEquals(View.VISIBLE, shown("filter_view").getVisibility());

        Dialog record = ShadowDialog.getLatestDialog();
        recordAndStop(record);

        String[] videos = new File(activity.getFilesDir(), "1001/NgVideo").list((d, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        shown("upload_btn").performClick();
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            NgVideoDevice.idle(100);
        }
        assertEquals(1, uploads.size());
        List<String> handlers = new ArrayList<>();
        Track video = null;
        for (Track track : MovieCreator.build(uploads.get(0)).getTracks()) {
            handlers.add(track.getHandler());
            video = track.getHandler().equals("vide") ? track : video;
        }
        // the microphone's sound joined to the camera's picture
        assertEquals(Arrays.asList("soun", "vide"), handlers);
        assertTrue(String.valueOf(video.getSamples().size()), video.getSamples().size() >= 45);
    }

    @Test
    public void discardingTheRecordedPreviewReturnsToTheRecorderWithoutTheSongList() throws Exception {
        NgVideoDevice.install(activity);
        NgVideoManager.ntCapture();
        shown("surface");
        Dialog record = ShadowDialog.getLatestDialog();
        recordAndStop(record);
        shown("close_btn").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NgVideoDevice.idle(500);

        assertTrue(record.isShowing());
        assertEquals(View.GONE, record.findViewById(ResIdReader.getId(activity, "bgm_advised_view")).getVisibility());
    }

    @Test
    public void closingWhileRecordingStopsTheMicrophone() throws Exception {
        NgVideoDevice.install(activity);
        NgVideoManager.ntCapture();
        shown("surface");
        NgVideoDevice.surfaceUp();
        NgVideoDevice.idle(500);
        shown("record_btn").performClick();
        NgVideoDevice.idle(1000);
        shown("close_btn").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NgVideoDevice.idle(500);

        assertEquals(Arrays.asList(""), closed);
        // the recorder leaves what the microphone took at its path once it is stopped
        String[] sounds = new File(activity.getFilesDir(), "1001/NgVideo").list((d, name) -> name.endsWith(".mp3"));
        assertEquals(1, sounds.length);
    }

    @Test
    public void playVideoOpensThePlayerAndTheLocalListOpensFromTheRecorder() throws Exception {
        File video = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        NgVideoManager.ntPlayVideo(video.getPath());
        assertNotNull(shown("bottom_play_btn"));

        NgVideoManager.ntDestroy();
        setUp();
        NgVideoManager.ntCapture();
        shown("local_btn").performClick();
        for (int i = 0; i < 50 && shown("tip_tv").getVisibility() == View.VISIBLE
                && !activity.getString(ResIdReader.getStringId(activity, "uni_video_no_video"))
                .contentEquals(((android.widget.TextView) shown("tip_tv")).getText()); i++) {
            sleep();
        }
        assertEquals(activity.getString(ResIdReader.getStringId(activity, "uni_video_no_video")),
                ((android.widget.TextView) shown("tip_tv")).getText().toString());
    }

    @Test
    public void capturePictureStartsTheProxyWhichShowsTheCaptureDialog() {
        NgVideoDevice.install(activity);
        NgVideoManager.ntCapturePic();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureProxyActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(CaptureProxyActivity.class, started).setup();
        assertNotNull(shown("capture_btn"));
        assertTrue(shown("surface") instanceof GLCameraView);
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
    }
}
