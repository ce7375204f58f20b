package com.netease.unisdk.ngvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.unisdk.ngvideo.activity.ImageEditorActivity;
import com.netease.unisdk.ngvideo.data.NgPhotoManager;
import com.netease.unisdk.ngvideo.helper.CameraHelper;
import com.netease.unisdk.ngvideo.helper.ResIdReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A taken photo goes to the editor, is saved as a JPEG of what it shows (the stickers put on it; the
 * cartoon filter's picture is black, as the host's GL draws nothing) and its path is handed to the
 * game.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest {

    @After
    public void tearDown() {
        CameraHelper.release(null);
        NgVideoManager.ntDestroy();
        NgPhotoManager.setOnPhotoDoneCallback(null);
    }

    /** Taps the row of the list in the panel that shows the text. */
    private static void tapItem(View panel, String text) {
        ListView list = (ListView) ((ViewGroup) panel).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theEditedPhotoIsSavedAndReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NgVideoDevice.install(activity);
        final AtomicReference<String> viewClosed = new AtomicReference<>();
        NgVideoManager.ntInit(activity, new NgVideoCallback() {
            public void startUpload(String videoPath) {
            }

            public void startUploadZone(String videoPath) {
            }

            public void onSdkViewClosed(String errorInfo) {
                viewClosed.set(errorInfo);
            }
        }, null);
        NgVideoManager.ntSetPropStr("UID", "1001");
        final AtomicReference<String> reported = new AtomicReference<>();
        NgPhotoManager.setOnPhotoDoneCallback(new NgPhotoManager.OnPhotoDoneCallback() {
            @Override
            public void onPhotoDone(String photoPath) {
                reported.set(photoPath);
            }
        });
        final AtomicReference<Boolean> closed = new AtomicReference<>();
        NgVideoManager.ntCapturePic(activity, new com.netease.unisdk.ngvideo.view.FilterCaptureDialog.OnCloseCallback() {
            @Override
            public void onClose() {
                closed.set(true);
            }
        });
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NgVideoDevice.surfaceUp();
        assertTrue(CameraHelper.getCamera() != null);
        NgVideoDevice.idle(600);
        // the cartoon filter's sticker pair: a pink blush at the middle, a yellow star at the top right
        dialog.findViewById(ResIdReader.getId(activity, "filter_btn")).performClick();
        NgVideoDevice.idle(600);
        tapItem(dialog.findViewById(ResIdReader.getId(activity, "filter_view")), "漫画");
        NgVideoDevice.idle(600);
        tapItem(dialog.findViewById(ResIdReader.getId(activity, "sticker_view")), "腮红");
        NgVideoDevice.idle(600);
        dialog.findViewById(ResIdReader.getId(activity, "capture_btn")).performClick();

        Intent editor = null;
        for (int i = 0; i < 200 && editor == null; i++) {
            ShadowLooper.idleMainLooper();
            editor = shadowOf(activity).getNextStartedActivity();
            NgVideoDialogsTest.sleep();
        }
        assertNotNull(editor);
        assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class, editor).setup();
        ImageEditorActivity editorActivity = controller.get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        editorActivity.findViewById(ResIdReader.getId(editorActivity, "edit_done_btn")).performClick();
        for (int i = 0; i < 200 && !editorActivity.isFinishing(); i++) {
            NgVideoDialogsTest.sleep();
        }
        assertTrue(editorActivity.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertNotNull(reported.get());
        File photo = new File(reported.get());
        assertTrue(photo.getName().endsWith(".jpg"));
        assertTrue(photo.length() > 0);
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        int pink = 0;
        int yellow = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                int c = saved.getPixel(x, y);
                pink += Color.red(c) - Color.green(c) > 0x30 && Color.blue(c) - Color.green(c) > 0x10 ? 1 : 0;
                yellow += Color.red(c) > 0xC0 && Color.green(c) > 0xA0 && Color.blue(c) < 0x80 ? 1 : 0;
            }
        }
        assertTrue("blush " + pink, pink > 500);
        assertTrue("star " + yellow, yellow > 500);
        assertEquals(Boolean.TRUE, closed.get());
        assertEquals("", viewClosed.get());
        assertFalse(dialog.isShowing());
    }
}
