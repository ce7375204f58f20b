package com.netease.unisdk.ngvideo;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.netease.unisdk.ngvideo.helper.MuxHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A zone recording's paused segments joined into one MP4 in order, with mp4parser.
 */
@RunWith(RobolectricTestRunner.class)
public class MuxHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        MuxHelper.deleteFiles();
    }

    /** An MP4 with one AAC track of the given number of (empty) 1024-sample frames. */
    private String segment(String name, int frames) throws Exception {
        File adts = folder.newFile(name + ".aac");
        try (FileOutputStream out = new FileOutputStream(adts)) {
            int length = 7 + 16;
            for (int i = 0; i < frames; i++) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | (length >> 11)),
                        (byte) ((length >> 3) & 0xFF), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
                out.write(new byte[16]);
            }
        }
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        Container container = new DefaultMp4Builder().build(movie);
        File mp4 = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            container.writeContainer(out.getChannel());
        }
        return mp4.getPath();
    }

    @Test
    public void segmentsAreJoinedInOrderAndRemoved() throws Exception {
        String first = segment("video_101_1700_zone_ad.mp4", 10);
        String second = segment("video_101_1701_zone_ad.mp4", 20);
        MuxHelper.addToMuxList(first);
        MuxHelper.addToMuxList(second);
        assertTrue(MuxHelper.needMux());

        String out = MuxHelper.mux();

        assertEquals(new File(folder.getRoot(), "video_101_1700_zone_output_ad.mp4").getPath(), out);
        Movie joined = MovieCreator.build(out);
        assertEquals(1, joined.getTracks().size());
        Track track = joined.getTracks().get(0);
        assertEquals(30, track.getSamples().size());
        assertEquals(30 * 1024, track.getDuration());
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        assertFalse(MuxHelper.needMux());
    }

    @Test
    public void aBrokenSegmentFailsAndKeepsTheSegments() throws Exception {
        String good = segment("video_101_1700_zone_ad.mp4", 5);
        File broken = folder.newFile("video_101_1701_zone_ad.mp4");
        MuxHelper.addToMuxList(good);
        MuxHelper.addToMuxList(broken.getPath());

        assertNull(MuxHelper.mux());
        assertTrue(MuxHelper.needMux());
        assertTrue(new File(good).exists());
    }
}
