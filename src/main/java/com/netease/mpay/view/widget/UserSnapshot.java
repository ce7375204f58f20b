/*
 * Renders a text string onto a cached background image. The constructor inflates a layout
 * off-screen, measures and lays it out, sets the game icon, and draws the result once into an
 * RGB_565 bitmap; it also prepares a bold, anti-aliased paint. renderText copies that bitmap,
 * draws the text centered horizontally, and scales the result down on dense screens. A single
 * instance is kept through a SoftReference and rebuilt when the garbage collector has cleared it.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.GameIconLoader;

import java.lang.ref.SoftReference;

public class UserSnapshot {
    /**
     * A soft reference lets the cached bitmap be reclaimed under memory pressure; getInstance then
     * builds a new instance.
     */
    private static SoftReference instance = null;
    private int width;
    private int height;
    private float scale;
    private int textSize;
    private int textY;
    private Paint paint;
    private Bitmap background;

    private UserSnapshot(Context context) {
        Logger2.log("create UserSnapshoot");
        RelativeLayout layout = new RelativeLayout(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.netease_mpay__guest_id_snapshoot, layout, true);

        Resources resources = context.getResources();
        width = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_width);
        height = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_height);

        float density = resources.getDisplayMetrics().density;
        // Limits output to 2x density. For example, at density 3 the scale is 2/3, so a 300 px
        // wide image becomes 200 px. At density 2 or below, the scale stays at 1.
        scale = density > 2.0f ? 2.0f/density : 1f;

        textSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__font_18);
        textY = resources.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_text_position_y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layout.setLayoutParams(layoutParams);
        // Unspecified specs let the layout take its own size, and laying it out at the origin
        // gives the width and height used for the bitmap.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Drawable drawable = GameIconLoader.loadIcon(context);
        ImageView iconView = (ImageView) layout.findViewById(R.id.netease_mpay__app_icon);
        if (null != drawable) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
        } else {
            // When there is no icon, the view is hidden but keeps its space.
            iconView.setVisibility(View.INVISIBLE);
        }

        // RGB_565 has no alpha channel, so the snapshot is fully opaque.
        background = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.RGB_565);
        layout.draw(new Canvas(background));

        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(ContextCompat.getColor(context, R.color.netease_mpay__font_h12));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
    }

    /**
     * Synchronized so that concurrent callers do not build two instances. The context is used only
     * when an instance is built.
     */
    public static synchronized UserSnapshot getInstance(Context context) {
        if (null == instance || null == instance.get()) {
            instance = new SoftReference<UserSnapshot>(new UserSnapshot(context));
        }
        return (UserSnapshot) instance.get();
    }

    public Bitmap renderText(String text) {
        if (null == background) {
            return null;
        }

        try {
            Bitmap copy = Bitmap.createBitmap(background);
            Canvas canvas = new Canvas(copy);
            float textWidth = paint.measureText(text);
            // Centers the text horizontally. With width 300 and text width 100, x is 100. Text
            // wider than the image starts at 0 and runs past the right edge.
            float textX = textWidth < width ? (width - textWidth) / 2.0f : 0;
            canvas.drawText(text, textX, textY, paint);
            // The unscaled copy is returned when the scale is 1.
            return scale < 1.0f ? Bitmap.createScaledBitmap(copy, (int)(width * scale), (int)(height * scale), true) : copy;
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        // Reached when drawing throws, after the exception is logged; a missing background returns
        // null earlier.
        return null;
    }
}
