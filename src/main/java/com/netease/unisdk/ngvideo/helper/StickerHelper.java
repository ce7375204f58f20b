/*
 * Sets up cartoon stickers and places sticker and background views into a layout. init goes
 * through TaskExecutor: it first copies every asset under "cartoon" into the app's external
 * "cartoon" directory, then parses that directory's config.json into the static units array.
 * getUnits then hands that array to callers. The place methods decode or reuse a bitmap, wrap it
 * in a StickerImageView or ImageView, and add it to the given ViewGroup. The placeClone methods
 * rebuild an existing view's position, size, rotation or drawable in another layout.
 */
package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.unisdk.ngvideo.task.TaskExecutor;
import com.netease.unisdk.ngvideo.view.widget.StickerImageView;
import com.netease.unisdk.ngvideo.view.widget.StickerView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerHelper {

    /**
     * The listener gets exactly one onInit call: false if copying fails, otherwise the parse
     * result. Parsing is skipped when copying fails.
     */
    public static void init(final Context context, final InitListener initListener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                boolean copyRet = copyCartoonSticker(context);
                if (copyRet == false) {
                    initListener.onInit(false);
                    return;
                }

                boolean initRet = initStickerUnits(context);
                initListener.onInit(initRet);
            }
        });
    }

    /**
     * Each array entry becomes one StickerUnit. Its thumbnail and icon paths are resolved against
     * the external "cartoon" directory. A missing config file or an empty array yields false.
     */
    private static boolean initStickerUnits(Context context) {
        File cartoonDir = context.getExternalFilesDir("cartoon");
        File configFile = new File(cartoonDir, "config.json");
        if (configFile.exists() == false) {
            return false;
        }

        String cartoonJson = FileUtils.readFile(configFile);
        try {
            JSONArray cartoons = new JSONArray(cartoonJson);
            int cartoonsCount = cartoons.length();
            if (cartoonsCount == 0) {
                return false;
            }

            // The shared array is replaced here, before any entry is parsed, so getUnits sees the
            // new, still-filling array from this point on.
            units = new StickerUnit[cartoonsCount];
            for (int i = 0; i != cartoonsCount; ++i) {
                JSONObject cartoon = cartoons.getJSONObject(i);
                units[i] = new StickerUnit();

                File thumbFile = new File(cartoonDir, cartoon.optString("thumbnail"));
                units[i].thumbFilePath = thumbFile.getPath();
                // With org.json, optString returns "" for a missing key, so a missing thumbnail
                // resolves to the cartoon directory itself.
                units[i].name = cartoon.optString("name");

                JSONArray icons = cartoon.optJSONArray("icons");
                // A missing or empty "icons" array leaves icons null rather than zero-length, so
                // readers must check for null.
                int iconsCount = icons == null ? 0 : icons.length();
                if (iconsCount == 0) {
                    units[i].icons = null;
                    continue;
                }

                units[i].icons = new IconUnit[iconsCount];
                for (int j = 0; j != iconsCount; ++j) {
                    JSONObject icon = icons.optJSONObject(j);
                    units[i].icons[j] = new IconUnit();

                    File iconFile = new File(cartoonDir, icon.optString("icon"));
                    units[i].icons[j].filePath = iconFile.getPath();
                    // optDouble returns NaN when the key is absent, and optBoolean returns false,
                    // so missing ratios or scale become NaN.
                    units[i].icons[j].xRatio = (float) icon.optDouble("x_ratio");
                    units[i].icons[j].yRatio = (float) icon.optDouble("y_ratio");
                    units[i].icons[j].scale = (float) icon.optDouble("scale");
                    units[i].icons[j].background = icon.optBoolean("background");
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A file already present in the target directory is never overwritten, so a later init only
     * copies new asset names. A null external directory or an IOException from listing assets
     * reports false.
     */
    private static boolean copyCartoonSticker(Context context) {
        File assetsRoot = new File("cartoon");
        File root = context.getExternalFilesDir("cartoon");
        if (root == null) {
            return false;
        }
        if (!root.exists()) {
            root.mkdir();
        }

        try {
            String[] fileNames = context.getAssets().list("cartoon");
            for (String fileName : fileNames) {
                File file = new File(root, fileName);
                File assetFile = new File(assetsRoot, fileName);
                if (!file.exists()) {
                    FileUtils.copyFileFromAssetsToData(context, assetFile.getPath(), file.getPath());
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null until initStickerUnits reaches its array allocation, and shared by every caller of
     * getUnits.
     */
    private static StickerUnit[] units;


    /**
     * One icon of a sticker set. xRatio and yRatio are fractions of the parent layout's size, in
     * the form the public place method expects.
     */
    public static class IconUnit {
        public String filePath;
        public float xRatio;
        public float yRatio;
        public float scale;
        public boolean background = false;

        @Override
        public String toString() {
            return "IconUnit{" +
                    "filePath='" + filePath + '\'' +
                    ", xRatio=" + xRatio +
                    ", yRatio=" + yRatio +
                    ", scale=" + scale +
                    ", background=" + background +
                    '}';
        }
    }


    /**
     * One sticker set read from config.json. icons is null when the entry lists none.
     */
    public static class StickerUnit {
        public String thumbFilePath;
        public String name;
        public StickerHelper.IconUnit[] icons;

        @Override
        public String toString() {
            return "StickerUnit{" +
                    "thumbFilePath='" + thumbFilePath + '\'' +
                    ", name='" + name + '\'' +
                    ", icons=" + Arrays.toString(icons) +
                    '}';
        }
    }


    public interface InitListener {
        void onInit(boolean success);
    }

    public static StickerUnit[] getUnits() {
        return units;
    }

    /**
     * Places a sticker so that its centre falls at (layout width × xRatio, layout height ×
     * yRatio). The view is created with rotation turned off and added to the layout last.
     */
    public static StickerImageView place(Context context, ViewGroup layout, String filePath, StickerView.OnEditListener listener,
                                    float xRatio, float yRatio, float scale, float rotate, boolean hidden) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        StickerImageView siv = new StickerImageView(context.getApplicationContext(), bitmap.getWidth(), bitmap.getHeight());
        siv.setImageBitmap(bitmap);

        //scale must be assigned before x,y
        siv.setViewScale(scale);
        siv.setRotation(rotate);
        siv.setControlItemsHidden(hidden);
        // The width read here comes after setViewScale has run, and the integer halving truncates.
        // For example, with a layout 1000 wide, xRatio 0.5 and a width of 201, x = 500 − 100 =
        // 400.
        float x = layout.getWidth() * xRatio - siv.getLayoutParams().width/2;
        float y = layout.getHeight() * yRatio - siv.getLayoutParams().height/2;
        siv.setViewPosition(x, y);
        siv.setOnEditListener(listener);
        // Uses the layout's current width and height, which are 0 if the layout has not been
        // measured yet; then the centre lands at the origin.
        siv.setParentSize(layout.getWidth(), layout.getHeight());
        siv.setCanRotate(false);

        layout.addView(siv);
        return siv;
    }

    /**
     * Takes absolute coordinates and an explicit size instead of ratios and scale, and leaves
     * rotation enabled. placeClone is the only caller.
     */
    private static StickerImageView place(Context context, ViewGroup layout, Bitmap bitmap, StickerView.OnEditListener listener,
                                    float x, float y, int width, int height, float rotate, boolean hidden) {
        StickerImageView siv = new StickerImageView(context.getApplicationContext(), bitmap.getWidth(), bitmap.getHeight());
        siv.setImageBitmap(bitmap);

        siv.setViewPosition(x, y);
        siv.setViewSize(width, height);
        siv.setRotation(rotate);
        siv.setOnEditListener(listener);
        siv.setParentSize(layout.getWidth(), layout.getHeight());
        siv.setCanRotate(true);
        siv.setControlItemsHidden(hidden);

        layout.addView(siv);
        return siv;
    }

    /**
     * Decodes the file and bakes the rotation into a new bitmap before showing it with FIT_CENTER.
     * For example, a 1920×1080 image rotated by 90 becomes 1080×1920.
     */
    public static ImageView placeBackground(Context context, ViewGroup layout, String filePath, float rotate) {
        ImageView imageView = new ImageView(context.getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Bitmap origin = BitmapFactory.decodeFile(filePath);
        Matrix matrix = new Matrix();
        matrix.preRotate(rotate);
        Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        // The decoded original is released when a separate rotated copy exists.
        if (bitmap != origin) {
            origin.recycle();
        }

        // A fully transparent colour, so only the image pixels cover whatever lies behind.
        imageView.setBackgroundColor(0x00000000);
        imageView.setImageBitmap(bitmap);

        layout.addView(imageView);
        return imageView;
    }

    /**
     * Shows the drawable as given, with no rotation or explicit scale type.
     */
    public static ImageView placeBackground(Context context, ViewGroup layout, Drawable drawable) {
        ImageView imageView = new ImageView(context.getApplicationContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundColor(0x00000000);
        imageView.setImageDrawable(drawable);

        layout.addView(imageView);
        return imageView;
    }

    /**
     * Copies the source's current x, y, layout size and rotation. Only the control-item visibility
     * and the listener come from the arguments.
     */
    public static StickerImageView placeClone(Context context, ViewGroup layout, StickerView.OnEditListener listener,
                                   StickerImageView siv, boolean hidden) {
        return place(context, layout, siv.getImageBitmap(), listener, siv.getX(), siv.getY(),
                siv.getLayoutParams().width, siv.getLayoutParams().height,
                siv.getRotation(), hidden);
    }

    /**
     * The clone passes the drawable returned by getDrawable straight through, so the new view is
     * given that same instance rather than a copy.
     */
    public static ImageView placeClone(Context context, ViewGroup layout,
                                                ImageView ivBackground) {
        return placeBackground(context, layout, ivBackground.getDrawable());
    }
}
