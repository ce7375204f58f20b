package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.netease.bgm.BgmServer;
import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.MuxHelper;
import com.netease.unisdk.ngvideo.helper.RecorderHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;
import com.netease.unisdk.ngvideo.view.widget.IndicatorProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A zone recording paused once over the music, with and without filters: each part the camera
 * records is a segment, the last one under a second, and when the music ends they are joined into one
 * MP4 with mp4parser, which the preview opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneRecordTest {

    @After
    public void tearDown() {
        NgVideoManager.ntDestroy();
        CameraHelper.release(null);
        BgmPlayer.stop();
        BgmDataManager.destroy();
        BgmServer.stop();
        NgVideoManager.ntSetPropStr("FILTER_OFF", "0");
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void thePlainRecordersSegmentsAreJoinedWhenTheMusicEnds() throws Exception {
        recordZone(false);
    }

    @Test
    public void theFilteredViewsSegmentsAreJoinedWhenTheMusicEnds() throws Exception {
        recordZone(true);
    }

    @Test
    public void closingDuringTheCountdownRecordsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> closed = new ArrayList<>();
        Dialog record = pickMusic(activity, false, closed);
        record.findViewById(ResIdReader.getId(activity, "record_btn")).performClick();
        NgVideoDevice.idle(600);
        record.findViewById(ResIdReader.getId(activity, "close_btn")).performClick();
        NgVideoDevice.idle(5000);
        RecorderHelper.stopRecord();

        assertEquals(Arrays.asList(""), closed);
        File dir = new File(activity.getFilesDir(), "1001/NgVideo");
        String[] files = dir.list((d, name) -> name.endsWith(".mp4"));
        assertEquals(Arrays.toString(files), 0, files == null ? 0 : files.length);
    }

    @Test
    public void aPausedRecordingIsDroppedWhenThePlayerClosesOverTheRecorder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog record = pickMusic(activity, true, new ArrayList<>());
        NgVideoDevice.savedClip(activity);
        View recordBtn = record.findViewById(ResIdReader.getId(activity, "record_btn"));
        recordBtn.performClick();
        NgVideoDevice.idle(5500);
        recordBtn.performClick();
        NgVideoDevice.idle(700);
        assertTrue(MuxHelper.needMux());

        record.findViewById(ResIdReader.getId(activity, "local_btn")).performClick();
        Dialog local = ShadowDialog.getLatestDialog();
        View play = null;
        for (int i = 0; i < 100 && play == null; i++) {
            NgVideoDevice.idle(50);
            play = local.findViewById(ResIdReader.getId(activity, "play"));
        }
        play.performClick();
        NgVideoDevice.idle(500);
        ShadowDialog.getLatestDialog().findViewById(ResIdReader.getId(activity, "close_btn")).performClick();
        NgVideoDevice.idle(500);

        // the recorder is back at its start, so the next recording joins none of the paused parts
        assertFalse(MuxHelper.needMux());
    }

    /** Opens the zone recorder and picks the first advised music; the dialog's close messages go to closed. */
    private Dialog pickMusic(Activity activity, boolean filters, final List<String> closed) throws Exception {
        NgVideoDevice.install(activity);
        NgVideoManager.ntInit(activity, new NgVideoCallback() {
            public void startUpload(String videoPath) {
            }

            public void startUploadZone(String videoPath) {
            }

            public void onSdkViewClosed(String errorInfo) {
                closed.add(errorInfo);
            }
        }, null);
        NgVideoManager.ntSetPropStr("UID", "1001");
        NgVideoManager.ntSetPropStr("FILTER_OFF", filters ? "0" : "1");
        NgVideoManager.ntSetPropStr("BGM_REQUEST_URL", BgmServer.start(0));
        NgVideoManager.ntCaptureForZone();
        NgVideoDevice.idle(100);
        Dialog record = ShadowDialog.getLatestDialog();
        NgVideoDevice.surfaceUp();
        ListView bgmList = null;
        for (int i = 0; i < 100 && (bgmList == null || bgmList.getCount() == 0); i++) {
            NgVideoDevice.idle(50);
            bgmList = list(record.findViewById(ResIdReader.getId(activity, "bgm_advised_view")));
        }
        bgmList.performItemClick(bgmList.getChildAt(0), 0, 0);
        NgVideoDevice.idle(1500);
        return record;
    }

    /** Records over the music, paused once so that the resumed segment is under a second. */
    private void recordZone(boolean filters) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog record = pickMusic(activity, filters, new ArrayList<>());
        View recordBtn = record.findViewById(ResIdReader.getId(activity, "record_btn"));
        IndicatorProgressBar progress = record.findViewById(ResIdReader.getId(activity, "progress_bar"));

        recordBtn.performClick();
        for (long end = System.nanoTime() + 30000000000L; System.nanoTime() < end
                && (BgmPlayer.getDuration() < 5000 || progress.getProgress() < BgmPlayer.getDuration() - 500); ) {
            NgVideoDevice.idle(20);
        }
        recordBtn.performClick();
        NgVideoDevice.idle(700);
        recordBtn.performClick();
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == record; i++) {
            NgVideoDevice.idle(100);
        }

        File dir = new File(activity.getFilesDir(), "1001/NgVideo");
        String[] files = dir.list((d, name) -> name.endsWith(".mp4"));
        assertEquals(Arrays.toString(files), 1, files.length);
        assertTrue(files[0], files[0].matches("video_101_\\d+_zone_output_ad\\.mp4"));
        int frames = MovieCreator.build(new File(dir, files[0]).getPath()).getTracks().get(0).getSamples().size();
        assertTrue(Arrays.toString(files) + " " + frames, frames > 7 * 30);
        assertTrue(ShadowDialog.getLatestDialog() != record);
    }
}
