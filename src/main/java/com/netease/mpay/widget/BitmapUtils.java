/*
 * Builds and decodes bitmaps: it renders wrapped text onto a white card, crops an image to a
 * centered circle, and decodes resources or files at a reduced size. The two decode methods share
 * a two-pass pattern. A bounds-only decode fills outWidth, outHeight and outMimeType,
 * computeDecodeOptions turns those into fresh options with a power-of-two inSampleSize, and a
 * second decode produces the pixels. Decode failures are logged and become a null result instead
 * of being thrown.
 */
package com.netease.mpay.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.netease.mpay.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BitmapUtils {

    /**
     * Renders the text in black at size 18, wrapped to 460 px so it fits the 500 px wide bitmap
     * with a 20 px margin on each side; a layout 100 px tall yields a 500 x 140 bitmap.
     */
    public static Bitmap createTextBitmap(String str) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(18);
        textPaint.setColor(0xFF000000);

        StaticLayout layout = new StaticLayout(str, textPaint, 460, Layout.Alignment.ALIGN_NORMAL, 1.f, 0, false);

        // The extra 40 covers the 20 px top and bottom margins that the translate below adds.
        int height = layout.getHeight() + 40;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;//确定图片属性

        Bitmap bitmap = Bitmap.createBitmap(500, height, config);

        int pix[] = new int[500 * height];

        // fill the background with opaque white
        for (int y = 0; y < height; y++) {

            for (int x = 0; x < 500; x++) {

                int index = y * 500 + x;

                int pixel = pix[index];

                pix[index] = 0xff << 24 | 0XFFFFFFFF;

            }


        }

        // A new bitmap starts transparent, so the filled array is copied over all 500 x height
        // pixels before the text is drawn on top.
        bitmap.setPixels(pix, 0, 500, 0, 0, 500, height);

        Canvas canvas = new Canvas(bitmap);

        // 20px margin around the text
        canvas.translate(20, 20);
        layout.draw(canvas);


        return bitmap;
    }

    /**
     * Center-crops to a square with the shorter side, then masks it to a circle; a 300 x 200 input
     * is cut from x 50, y 0 as 200 x 200. Null input returns null.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int realSize = width > height ? height : width;
        bitmap = Bitmap.createBitmap(bitmap, (width - realSize) / 2, (height - realSize) / 2, realSize, realSize);

        Bitmap output = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, realSize, realSize);
        final RectF rectF = new RectF(rect);
        // A corner radius of half the side turns the rounded rectangle into a full circle; the
        // division is integer, so a 201 px side gives radius 100.
        final float roundPx = realSize / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff000000);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the opaque circle was drawn, so the corners stay
        // transparent from the drawARGB clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns null if either decode throws; any Throwable, including OutOfMemoryError, is logged
     * and swallowed.
     */
    public static Bitmap decodeResourceSampled(Resources res, int id, int reqWidth, int reqHeight, boolean bMustMeetMin) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);

            options = computeDecodeOptions(options, reqWidth, reqHeight, bMustMeetMin);

            bmp = BitmapFactory.decodeResource(res, id, options);
        } catch (RuntimeException e) {
            Logger2.logException(e);
        } catch (Throwable t) {
            Logger2.logException(t);
        }

        return bmp;
    }

    /**
     * The file is opened twice because the bounds pass consumes the first stream, and each stream
     * is closed in a finally block. Any exception yields null.
     */
    public static Bitmap decodeFileSampled(File file, int reqWidth, int reqHeight) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }

            options = computeDecodeOptions(options, reqWidth, reqHeight, false);

            stream = new FileInputStream(file);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
            int rotate = 0;
            Matrix mat = new Matrix();
            mat.setRotate(rotate);
            return bmp;
        } catch (FileNotFoundException e) {
            Logger2.logException(e);
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Finds a power of two by halving width, then height, each round, and doubling the size while
     * both stay at or above the request. With a 2000 x 1000 source and a 400 x 300 request it
     * stops at 2, because the next height would be 250. Non-positive requests leave the size at 0,
     * so no sampling is set.
     */
    private static BitmapFactory.Options computeDecodeOptions(
            BitmapFactory.Options options,
            int reqWidth,
            int reqHeight,
            boolean bMustMeetMin
    ) {
        // Calculate inSampleSize
        int inSampleSize = 0;

        if (reqWidth > 0 && reqHeight > 0) {
            int sampleSizeWidth = options.outWidth;
            int sampleSizeHeight = options.outHeight;

            inSampleSize = 1;
            // The loop ends because each shift moves a positive dimension toward 0, below any
            // positive request; zero or negative bounds from a failed decode break on the first
            // check.
            while (true) {
                sampleSizeWidth >>= 1;
                if (sampleSizeWidth < reqWidth)
                    break;
                sampleSizeHeight >>= 1;
                if (sampleSizeHeight < reqHeight)
                    break;

                inSampleSize *= 2;
            }
        }

        BitmapFactory.Options resultOptions = new BitmapFactory.Options();
        if (bMustMeetMin) {
            // Doubles once more when the source is less than twice the requested size at the
            // current rate; in the 2000 x 1000 example, 300 * 2 * 2 = 1200 exceeds 1000, so the
            // result becomes 4.
            if ((reqWidth * inSampleSize * 2) > options.outWidth || (reqHeight * inSampleSize * 2) > options.outHeight) {
                inSampleSize *= 2;
            }

            // A freshly built Options defaults to ARGB_8888, so JPEG sources are switched to
            // RGB_565, which halves memory per pixel because JPEG has no alpha.
            if (android.graphics.Bitmap.Config.ARGB_8888 == options.inPreferredConfig) {
                String mime = options.outMimeType;

                if (null == mime)
                    mime = "";
                else
                    mime = AppNameUtil.normalize(mime);

                if (mime.contains("jpg") || mime.contains("jpeg")) {
                    resultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                }
            }
        }

        if (inSampleSize > 0) {
            resultOptions.inSampleSize = inSampleSize;
            // Turns off density scaling so a sampled resource decode keeps the sampled size
            // instead of being rescaled for screen density.
            resultOptions.inScaled = false;
        }

        resultOptions.inJustDecodeBounds = false;

        return resultOptions;
    }
}
