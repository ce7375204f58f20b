/*
 * Builds the filter menus from a bundled JSON resource, maps each filter type to a GPU filter, and
 * renders thumbnails offscreen. init runs on a worker thread: it loads the default icon and shader
 * sources, reads the "filters" array, and drops entries excluded for this device model, then posts
 * the result to the UI thread. The exclusions come from addNotSupportFilterAndModelList and only
 * apply if registered before init runs. sDatas holds the supported entries, and sExtDatas holds
 * the same plus a cartoon entry at position 1. clear recycles the icon and drops everything, after
 * which init must run again.
 */
package com.netease.unisdk.ngvideo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.netease.unisdk.ngvideo.data.info.FilterInfo;
import com.netease.unisdk.ngvideo.gl.filter.CartoonFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicAmaroFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicAntiqueFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicBeautyFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicBlackCatFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicBrannanFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicCoolFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicHealthyFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicInkwellFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicNashvilleFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicSkinWhitenFilter;
import com.netease.unisdk.ngvideo.gl.filter.MagicXproIIFilter;
import com.netease.unisdk.ngvideo.gl.filter.SharpenFilter;
import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;
import com.netease.unisdk.ngvideo.gl.image.ImageRenderer;
import com.netease.unisdk.ngvideo.gl.image.PixelBuffer;
import com.netease.unisdk.ngvideo.helper.BitmapHelper;
import com.netease.unisdk.ngvideo.helper.FileUtils;
import com.netease.unisdk.ngvideo.log.NgLog;
import com.netease.unisdk.ngvideo.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterManager {

    private static final String TAG = "FilterManager";

    private static final String RAW_FILTERS_FILE_NAME = "filters_json";
    private static final String DEFAULT_FILTER_ICON = "uni_video_default_filter_icon";

    private static List<FilterInfo> sDatas;
    private static List<FilterInfo> sExtDatas;

    /**
     * Shared base image for every thumbnail. clear recycles it, so loadFilterThumbnail needs a
     * fresh init afterwards.
     */
    private static Bitmap sIconBitmap;

    private static String sDefaultVertex;
    private static String sDefaultFragment;

    /**
     * Keyed by FilterType.toString(). Each value lists Build.MODEL strings on which that filter is
     * hidden.
     */
    private static Map<String, String[]> sNotSupportFilterAndModelMap;

    /**
     * An empty type or an empty model array is ignored. Registering the same type again replaces
     * its models rather than merging them.
     */
    public static void addNotSupportFilterAndModelList(String filterType, String[] noSupportModels) {
        if (sNotSupportFilterAndModelMap == null) {
            sNotSupportFilterAndModelMap = new HashMap<>();
        }

        if (!filterType.isEmpty() && noSupportModels.length > 0) {
            sNotSupportFilterAndModelMap.put(filterType, noSupportModels);
        }
    }


    public interface InitListener {
        void inited(boolean success);
    }

    public static void init(final Context context, final InitListener initListener) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                String jsonStr = FileUtils.readTextFromRawResource(context, RAW_FILTERS_FILE_NAME);
                if (TextUtils.isEmpty(jsonStr)) {
                    callOnUiThread(initListener, false);
                    return;
                }
                try {
                    sIconBitmap = BitmapHelper.readBitmapFromResource(context, DEFAULT_FILTER_ICON);
                    sDefaultVertex = FileUtils.readTextFromRawResource(context, "default_vertex");
                    sDefaultFragment = FileUtils.readTextFromRawResource(context, "default_fragment");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray filters = jsonObject.optJSONArray("filters");
                    int length = filters.length();
                    sDatas = new ArrayList<>(length);
                    // One extra slot for the cartoon entry added after the loop.
                    sExtDatas = new ArrayList<>(length + 1);
                    for (int i = 0; i < length; i++) {

                        FilterInfo info = new FilterInfo();
                        info.id = filters.optJSONObject(i).optString("id");
                        info.name = filters.optJSONObject(i).optString("name");
                        info.setFilterType();

                        boolean isSupport = true;
                        // Only these three ids, compared case-insensitively, are checked against
                        // the exclusion map. Every other id is always kept.
                        if ("BEAUTY".equalsIgnoreCase(info.id) && !isSupportFilter(FilterType.BEAUTY.toString())) {
                            isSupport = false;
                        }

                        if ("SKINWHITEN".equalsIgnoreCase(info.id) && !isSupportFilter(FilterType.SKINWHITEN.toString())) {
                            isSupport = false;
                        }

                        if ("HEALTHY".equalsIgnoreCase(info.id) && !isSupportFilter(FilterType.HEALTHY.toString())) {
                            isSupport = false;
                        }

                        if (isSupport) {
                            sDatas.add(info);
                            sExtDatas.add(info);
                        }
                    }
                    FilterInfo info = new FilterInfo();
                    info.id = "CARTOON";
                    info.name = "漫画";
                    info.setFilterType();
                    // Inserted at index 1 after the loop. If no entry was kept, add(1, ...)
                    // throws, the catch runs and init reports false.
                    sExtDatas.add(1, info);
                    callOnUiThread(initListener, true);
                } catch (Exception e) {
                    NgLog.e(TAG, "init error : " + e.getMessage());
                    callOnUiThread(initListener, false);
                }
            }
        });
    }

    /**
     * Renders the shared icon through a newly built filter for the type, then scales the result by
     * 0.6.
     */
    public static Bitmap loadFilterThumbnail(Context context, FilterType type) {
        GPUFilter filter = createFilterForType(context, type);
        Bitmap bitmap = filter == null ? sIconBitmap : getBitmapForFilter(sIconBitmap, filter);
        return BitmapHelper.resizeBitmap(bitmap, 0.6f);
    }

    /**
     * Draws src through the filter into an offscreen PixelBuffer of the same size and reads the
     * pixels back. The filter, the renderer's image and the buffer are destroyed afterwards, so
     * the filter passed in cannot be reused.
     */
    public static Bitmap getBitmapForFilter(Bitmap src, GPUFilter filter) {
        ImageRenderer renderer = new ImageRenderer(filter);
        renderer.setImageBitmap(src, false);
        PixelBuffer buffer = new PixelBuffer(src.getWidth(), src.getHeight());
        buffer.setRenderer(renderer);
        renderer.setFilter(filter);
        Bitmap bitmap = buffer.getBitmap();
        filter.destroy();
        renderer.deleteImage();
        buffer.destroy();
        return bitmap;
    }

    private static void callOnUiThread(final InitListener initListener, final boolean success) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                initListener.inited(success);
            }
        });
    }

    /**
     * Every call builds a new instance that the caller owns. DANSE and HEIBAI share one class and
     * differ only by resource name. NONE and any type without a case get a plain GPUFilter.
     */
    public static GPUFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case HUAIJIU:
                return new MagicAntiqueFilter(context, type);
            case FANZI:
                return new MagicBrannanFilter(context, type);
            case SEDIAO:
                return new SharpenFilter(type, 2.0f);
            case CHONGYIN:
                return new MagicCoolFilter(context, type);
            case SKINWHITEN:
                return new MagicSkinWhitenFilter(context, type);
            case DANSE:
                return new MagicInkwellFilter(context, type, "inkwell2");
            case BEAUTY:
                return new MagicBeautyFilter(context, type);
            case HEIBAI:
                return new MagicInkwellFilter(context, type, "inkwell1");
            case LUOHUANG:
                return new MagicAmaroFilter(context, type);
            case SUIYUE:
                return new MagicNashvilleFilter(context, type);
            case SULIAO:
                return new MagicBlackCatFilter(context, type);
            case HEALTHY:
                return new MagicHealthyFilter(context, type);
            case TUISE:
                return new MagicXproIIFilter(context, type);
            case CARTOON:
                return new CartoonFilter(context, type);
            case NONE:
            default:
                return new GPUFilter(type);
        }
    }

    /**
     * Returns false only when the map has an entry for this type listing the exact Build.MODEL
     * string, compared case-sensitively.
     */
    private static boolean isSupportFilter(String filterType) {
        if (sNotSupportFilterAndModelMap != null && Build.MODEL != null) {
            String[] models = sNotSupportFilterAndModelMap.get(filterType);
            if (models != null && models.length > 0) {
                for (String model : models) {
                    if (Build.MODEL.equals(model)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static List<FilterInfo> getDatas() {
        return sDatas;
    }

    public static List<FilterInfo> getExtDatas() {
        return sExtDatas;
    }

    public static String getDefaultVertex() {
        return sDefaultVertex;
    }

    public static String getDefaultFragment() {
        return sDefaultFragment;
    }

    /**
     * sExtDatas is released under the same check as sDatas because init creates both together.
     */
    public static void clear() {
        sDefaultVertex = null;
        sDefaultFragment = null;
        if (sIconBitmap != null) {
            sIconBitmap.recycle();
            sIconBitmap = null;
        }
        if (sDatas != null) {
            for (FilterInfo info : sDatas) {
                info.clear();
            }
            sDatas.clear();
            sDatas = null;
            for (FilterInfo info : sExtDatas) {
                info.clear();
            }
            sExtDatas.clear();
            sExtDatas = null;
        }
    }
}
