package com.netease.unisdk.ngvideo;

import com.netease.unisdk.ngvideo.data.info.LrcInfo;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.helper.LrcParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * Lyrics (LRC) to timed lines and to the .srt that FFmpeg burns in.
 */
@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LrcInfo parse(String lrc) throws Exception {
        File file = folder.newFile("1.subtitle");
        Files.write(file.toPath(), lrc.getBytes(StandardCharsets.UTF_8));
        return LrcParser.parseLrcFile(file);
    }

    @Test
    public void headersLinesAndSrtCues() throws Exception {
        LrcInfo info = parse("[ti:Song]\n[ar:Band]\n[00:01.50]one\n[00:04.00]two\nnot a line\n[00:06]three\n");
        assertEquals(3, info.mTextList.size());
        assertEquals(1500, info.mTextList.get(0).time);
        assertEquals(6000, info.mTextList.get(2).time);
        assertEquals("1\n00:00:01,500 --> 00:00:04,000\none\n\n"
                        + "2\n00:00:04,000 --> 00:00:06,000\ntwo\n\n"
                        + "3\n00:00:06,000 --> 00:00:08,000\nthree\n\n",
                FileUtils.readFile(new File(info.srtFilePath)));
    }

    @Test
    public void theLastCueAfterAMinuteEndsAfterItStarts() throws Exception {
        LrcInfo info = parse("[01:02.00]one\n[01:07.20]two\n");
        String srt = FileUtils.readFile(new File(info.srtFilePath));
        assertEquals("1\n00:01:02,000 --> 00:01:07,200\none\n\n"
                + "2\n00:01:07,200 --> 00:01:09,000\ntwo\n\n", srt);
    }

    @Test
    public void theLastCueLateInAMinuteEndsInTheNextMinute() throws Exception {
        LrcInfo info = parse("[00:50.00]one\n[00:57.00]two\n");
        assertEquals("1\n00:00:50,000 --> 00:00:57,000\none\n\n"
                + "2\n00:00:57,000 --> 00:01:02,000\ntwo\n\n", FileUtils.readFile(new File(info.srtFilePath)));
    }
}
