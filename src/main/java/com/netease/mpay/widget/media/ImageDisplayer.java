/*
 * Shows a drawable resource in a view as a placeholder and marks the view's image tag with that
 * resource id as a string. Scaling defaults to on and clipping to off, and the chained setters
 * change them before display. Because display overwrites the tag, ImageRequest later treats the
 * view as no longer showing its URL.
 */
package com.netease.mpay.widget.media;

import android.content.Context;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

public class ImageDisplayer {

    private final int placeholderResId;
    private boolean clipToView;
    private boolean scaleToFit;

    public ImageDisplayer(int placeholderResId){
        this.placeholderResId = placeholderResId;

        this.scaleToFit = true;
        this.clipToView = false;
    }

    public ImageDisplayer setClipToView(boolean clipToView) {
        this.clipToView = clipToView;
        return this;
    }

    public ImageDisplayer setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
        return this;
    }

    /**
     * The tag is written before the image so a pending bitmap for an older URL sees a mismatch and
     * skips this view.
     */
    public void display(Context context, String appId, View view){
        ImageDisplayer.setImageTag(view, String.valueOf(placeholderResId));

        ViewUtils.setImageResource(context, view, placeholderResId, scaleToFit);
        if (clipToView) {
            ViewUtils.clipView((View)view);
        }
    }

    /**
     * The tag lives under a dedicated key so it does not clash with any other tag the view holds.
     */
    public static Object getImageTag(View view) {
        return view.getTag(R.id.netease_mpay__image_view_tag);
    }
    public static void setImageTag(View view, String tag){
        view.setTag(R.id.netease_mpay__image_view_tag, tag);
    }
}
