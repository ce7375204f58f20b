package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.netease.bgm.BgmServer;
import com.netease.unisdk.ngvideo.data.BgmDataManager;
import com.netease.unisdk.ngvideo.data.LrcManager;
import com.netease.unisdk.ngvideo.data.info.BgmInfo;
import com.netease.unisdk.ngvideo.helper.BgmPlayer;
import com.netease.unisdk.ngvideo.view.lrc.LrcListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Zone recording's music: the list comes from the server named by BGM_REQUEST_URL, a package
 * is downloaded and unpacked, and its lyrics parse and light up line by line with the music.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmZoneTest {

    @After
    public void tearDown() {
        BgmPlayer.stop();
        LrcManager.clear();
        BgmDataManager.destroy();
        BgmServer.stop();
    }

    private static void waitFor(AtomicReference<?> ref) {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }
        assertNotNull(ref.get());
    }

    @Test
    public void listDownloadLyricsAndScroll() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NgVideoManager.ntSetPropStr("BGM_REQUEST_URL", BgmServer.start(0));

        final AtomicReference<Boolean> loaded = new AtomicReference<>();
        BgmDataManager.loadBgmData(activity, new BgmDataManager.BgmLoadListener() {
            @Override
            public void loadResponse(boolean success) {
                loaded.set(success);
            }
        });
        waitFor(loaded);
        assertTrue(loaded.get());
        assertEquals("[轻松, 激昂]", BgmDataManager.getCategoryList().toString());
        assertEquals(2, BgmDataManager.getAdvisedData().size());
        BgmInfo bgm = BgmDataManager.getAdvisedData().get(0);
        assertEquals(BgmInfo.STATE_UNDOWNLOAD, bgm.state);

        final AtomicReference<String> done = new AtomicReference<>();
        BgmDataManager.download(activity, bgm, new BgmDataManager.BgmDownloadListener() {
            public void onStart() {
            }

            public void onProgress(int progress) {
            }

            public void onComplete() {
                done.set("complete");
            }

            public void onDeleteEarliestBgm(String path) {
            }

            public void onError() {
                done.set("error");
            }
        });
        waitFor(done);
        assertEquals("complete", done.get());
        assertEquals(BgmInfo.STATE_DOWNLOADED, bgm.state);
        String music = BgmPlayer.getMusicFilePath(bgm.localDir);
        assertTrue(new File(music).length() > 0);
        assertFalse(new File(bgm.localDir, bgm.id + ".zip").exists());

        LrcManager.parseLrc(bgm.localDir);
        assertTrue(LrcManager.hasLrc());
        assertEquals(4, LrcManager.getLrcInfo().mTextList.size());
        assertEquals(2500, LrcManager.getLrcInfo().mTextList.get(1).time);

        LrcListView lrcView = new LrcListView(activity);
        lrcView.showLrc();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(9000, 0));
        final AtomicReference<Boolean> started = new AtomicReference<>();
        BgmPlayer.play(music, new BgmPlayer.BgmListener() {
            public void onStart() {
                started.set(true);
            }

            public void onCompletion() {
            }
        });
        waitFor(started);
        lrcView.startRollLrc();
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            NgVideoDialogsTest.sleep();
        }
        lrcView.pauseRollLrc();
        TextView second = (TextView) lrcView.getAdapter().getView(1, null, lrcView);
        TextView third = (TextView) lrcView.getAdapter().getView(2, null, lrcView);
        assertEquals(Color.parseColor("#ffc446"), second.getCurrentTextColor());
        assertEquals(Color.WHITE, third.getCurrentTextColor());
    }

    @Test
    public void aNewerVersionThanTheServerHasFallsBackToTheCachedList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NgVideoManager.ntSetPropStr("BGM_REQUEST_URL", BgmServer.start(0));
        activity.getSharedPreferences("uni_video_bgm", 0).edit().putInt("bgm_version", 3)
                .putString("bgm_templates", "[{\"id\":7,\"name\":\"cached\",\"labels\":\"l\",\"is_advised\":1}]").commit();
        final AtomicReference<Boolean> loaded = new AtomicReference<>();
        BgmDataManager.loadBgmData(activity, new BgmDataManager.BgmLoadListener() {
            @Override
            public void loadResponse(boolean success) {
                loaded.set(success);
            }
        });
        waitFor(loaded);
        assertTrue(loaded.get());
        assertEquals("cached", BgmDataManager.getAdvisedData().get(0).name);
    }
}
