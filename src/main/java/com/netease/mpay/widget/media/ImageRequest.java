/*
 * Loads an image from a URL into a view, using the view's image tag to remember which URL the view
 * currently wants. load sets that tag, serves a hit from BitmapMemoryCache at once, and otherwise
 * posts work to UiDispatcher. That work asks the BitmapStore once with the last flag false (logged
 * as a device store load) and on a miss shows the error placeholder and asks again with the flag
 * true (logged as a network load). A result is transformed, cached under a key of URL, size and
 * transform type, then posted to the main looper. Every display step first checks that the view's
 * tag still equals this URL, so a view rebound to another image ignores late results.
 */
package com.netease.mpay.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.store.BitmapStore;
import com.netease.mpay.widget.UiDispatcher;
import com.netease.mpay.widget.ViewUtils;

public class ImageRequest {

    private final String url;
    private final int width;
    private final int height;

    private int loadingResId;
    private int errorResId;

    private BitmapTransform transformation;
    private boolean memoryCacheEnabled;

    private boolean clipToView;

    public ImageRequest(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;

        // -1 means no placeholder; later checks only accept ids above zero.
        this.loadingResId = -1;
        this.errorResId = -1;

        this.transformation = null;
        this.memoryCacheEnabled = true;
        this.clipToView = false;
    }

    public ImageRequest setLoadingResId(int loadingResId) {
        this.loadingResId = loadingResId;
        return this;
    }

    public ImageRequest setErrorResId(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageRequest setTransformation(BitmapTransform transformation) {
        this.transformation = transformation;
        return this;
    }

    public ImageRequest setClipToView(boolean clipToView) {
        this.clipToView = clipToView;
        return this;
    }

    private String getUrl(){
        return url;
    }

    public void load(final Context context, final String appId, final View view) {
        // A URL that fails URLUtil.isValidUrl never reaches the cache or store; only the loading
        // placeholder is shown, if one is set.
        if(!URLUtil.isValidUrl(this.url)){
            if (this.loadingResId > 0) {
                new ImageDisplayer(loadingResId)
                        .setScaleToFit(this.memoryCacheEnabled)
                        .setClipToView(clipToView)
                        .display(context, appId, view);
            }
            return;
        }

        Object tag = ImageDisplayer.getImageTag(view);
        if(tag != null){
            // The same URL already tagged means a load is done or pending, so a second request for
            // it returns without work.
            if (this.getUrl().equals(tag)){
                return;
            } else {
                // A view tagged with another URL or placeholder is cleared to transparent first so
                // the old image does not linger while the new one loads.
                new ImageDisplayer(R.color.netease_mpay__transparent).display(context, appId, view);
            }
        }


        ImageDisplayer.setImageTag(view, this.getUrl());

        final String cacheKey = buildCacheKey();
        Bitmap fromCache = BitmapMemoryCache.getInstance().get(cacheKey);
        if(fromCache != null){
            showBitmap(context, view, fromCache);
        } else {
            UiDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapStore bitmapStore = new AccountStorage(context, appId).getBitmapStore();
                        Bitmap bitmap = bitmapStore.getBitmap(ImageRequest.this.getUrl(), width, height, true, false);
                        // The error placeholder is shown before the second store call, so a
                        // visible view shows it while that call runs.
                        if(bitmap == null){
                            Logger2.log("load bitmap " + ImageRequest.this.getUrl() + " from network");
                            if(errorResId > 0 && view.getVisibility() == View.VISIBLE) {
                                showPlaceholder(context, appId, view, errorResId, true);
                            }
                            bitmap = bitmapStore.getBitmap(ImageRequest.this.getUrl(), width, height, true, true);
                        } else {
                            Logger2.log("load bitmap " + ImageRequest.this.getUrl() + " from device store");
                        }
                        if(bitmap != null && transformation != null){
                            bitmap = transformation.transform(bitmap);
                        }

                        if (bitmap != null) {
                            BitmapMemoryCache.getInstance().put(cacheKey, bitmap);
                            showBitmap(context, view, bitmap);
                        } else if (!(loadingResId <= 0 || loadingResId == errorResId)) {
                            showPlaceholder(context, appId, view, loadingResId, false);
                        }
                    } catch(Throwable t){
                        Logger2.log(t);
                    }
                }
            });
        }
    }

    private String buildCacheKey(){
        StringBuffer keyBuffer = new StringBuffer(this.url);
        keyBuffer.append("#")
                .append(width).append("#")
                .append(height).append("#")
                .append((transformation == null) ?  1 : transformation.getType());
        return keyBuffer.toString();
    }

    private void showPlaceholder(final Context context, final String appId, final View view, final int resId, final boolean tagView) {
        // Staleness is checked before posting and again on the main thread, because the view may
        // be rebound to another URL in between.
        if(isViewStale(view)){
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public synchronized void run() {
                if (isViewStale(view)) {
                    return;
                }
                new ImageDisplayer(resId)
                        .setScaleToFit(memoryCacheEnabled)
                        .setClipToView(clipToView)
                        .display(context, appId, view);
                if(tagView){
                    // displaying the placeholder replaced the tag; restore the URL
                    ImageDisplayer.setImageTag(view, getUrl());
                }
            }
        });
    }

    /**
     * A view whose tag is a placeholder id string or another URL counts as stale for this request.
     */
    private boolean isViewStale(View view){
        Object tag = ImageDisplayer.getImageTag(view);
        return !this.getUrl().equals(tag);
    }

    private void showBitmap(final Context context, final View view, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public synchronized void run() {
                if (isViewStale(view)) {
                    return;
                }
                ViewUtils.setImageBitmap(context, view, bitmap);
                if(clipToView){
                    ViewUtils.clipView((View)view);
                }
            }
        });
    }

    /**
     * The same length is used for width and height, and the application context and app id come
     * from SdkContext.
     */
    public static void loadInto(ImageView view, String imageUri, int imageLength, int imageResId){
        Context context = SdkContext.getInstance().getApplicationContext();
        String appId = SdkContext.getInstance().getAppId();
        new ImageRequest(imageUri, imageLength, imageLength).setLoadingResId(imageResId).load(context, appId, view);
    }

}
