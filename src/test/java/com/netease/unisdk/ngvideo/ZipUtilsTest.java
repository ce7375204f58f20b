package com.netease.unisdk.ngvideo;

import com.netease.unisdk.ngvideo.helper.ZipUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Unpacking a BGM package: folders kept, entries escaping the folder and broken files refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws Exception {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void unpacksFilesAndFolders() throws Exception {
        File dest = folder.newFolder("bgm");
        assertTrue(ZipUtils.unzip(zip("7.mp3", "music", "lrc/7.subtitle", "[00:01]a").getPath(), dest.getPath()));
        assertEquals("music", new String(Files.readAllBytes(new File(dest, "7.mp3").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "lrc/7.subtitle").isFile());
    }

    @Test
    public void refusesAnEntryOutsideTheFolder() throws Exception {
        File dest = folder.newFolder("bgm");
        assertFalse(ZipUtils.unzip(zip("../evil.txt", "x").getPath(), dest.getPath()));
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void refusesWhatIsNoZip() throws Exception {
        File notZip = folder.newFile("page.zip");
        Files.write(notZip.toPath(), "<html>not found</html>".getBytes(StandardCharsets.UTF_8));
        assertFalse(ZipUtils.unzip(notZip.getPath(), folder.newFolder("bgm").getPath()));
        assertFalse(ZipUtils.unzip(new File(folder.getRoot(), "missing.zip").getPath(), folder.getRoot().getPath()));
    }
}
