package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.netease.unisdk.ngvideo.NgVideoSettings;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.FileOutputStream;

public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /**
     * Writes the video's first frame, scaled to the thumbnail size of NgVideoSettings, as a JPEG;
     * false when the video gives no frame or the file can't be written.
     */
    public static boolean createVideoThumbnail(String videoPath, String thumbnailPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            NgLog.e(TAG, "no frame from " + videoPath + " : " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            return false;
        }
        Bitmap thumbnail = resizeBitmap(frame, NgVideoSettings.videoThumbnailWidth, NgVideoSettings.videoThumbnailHeight);
        try (FileOutputStream out = new FileOutputStream(thumbnailPath)) {
            return thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            NgLog.e(TAG, "write " + thumbnailPath + " failed : " + e.getMessage());
            return false;
        }
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap readBitmapFromResource(Context context, String drawableName) {
        return BitmapFactory.decodeResource(context.getResources(), ResIdReader.getDrawableId(context, drawableName));
    }

    /**
     * Scales to exactly width x height.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales both sides by the factor (at least 1 pixel each).
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        return resizeBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /**
     * A copy whose corners are cut round with the radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
