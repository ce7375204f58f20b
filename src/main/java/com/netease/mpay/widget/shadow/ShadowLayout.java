/*
 * Draws a blurred, offset drop shadow of a layout's children behind them. Each setter stores its
 * value and calls updateShadowLayout, which turns distance and angle into x/y offsets, pads left
 * and right, and requests layout; requestLayout in turn marks the cached bitmap stale. onMeasure
 * records the bounds. dispatchDraw then renders the children once into an offscreen bitmap, keeps
 * only their alpha, repaints it blurred, shifted and tinted, and draws that bitmap before the real
 * children. Subclasses supply the defaults that the constructor applies.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.mpay.AppConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.widget.AppNameUtil;

public abstract class ShadowLayout extends FrameLayout {

    /**
     * Used by both drawing passes: setShadowRadius gives it the blur filter, and its color
     * switches between the translucent shadow color and opaque.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
            setDither(true);
            setFilterBitmap(true);
        }};

    private final Canvas shadowCanvas = new Canvas();
    private final Rect shadowBounds = new Rect();

    /**
     * Set by every requestLayout and cleared once a bitmap is built, so the offscreen render is
     * redone only after layout may have changed.
     */
    private boolean needsBitmap = true;
    private Bitmap shadowBitmap;

    protected Resources resources;
    private boolean shadowed;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private int shadowColor;
    private int shadowAlpha;

    private float shadowOffsetX;
    private float shadowOffsetY;

    private void updateShadowLayout() {
        // The angle is in degrees: 90 gives offset (0, distance), a shadow straight down, and 0
        // gives (distance, 0).
        shadowOffsetX = (float)(shadowDistance * Math.cos(shadowAngle / 180.0f * Math.PI));
        shadowOffsetY = (float)(shadowDistance * Math.sin(shadowAngle / 180.0f * Math.PI));
        // Only horizontal padding is reserved; distance 6 and radius 4.5 give (int)10.5 = 10 px on
        // each side.
        int pad = (int)(shadowDistance + shadowRadius);
        setPadding(pad, 0, pad, 0);
        requestLayout();
    }

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resources = context.getResources();
        setWillNotDraw(false);

        try {
            // A software layer lets the blur mask filter render; if setting it fails, the failure
            // is only logged and construction goes on.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable t) {
            Logger2.log(t);
        }

        // These abstract defaults run inside the superclass constructor, before any subclass field
        // is initialised, so overrides may rely only on resources, which is set above.
        setIsShadowed(getIsShadowed());
        setShadowRadius(getDefaultShadowRadius());
        setShadowDistance(getDefaultShadowDistance());
        setShadowAngle(getDefaultShadowAngle());
        setShadowColor(getDefaultShadowColor());
    }

    private int argbColor(boolean opaque) {
        // The opaque form copies the finished bitmap, whose pixels already carry the shadow alpha;
        // the translucent form tints the extracted alpha mask.
        return Color.argb(opaque ? 255 : shadowAlpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        boolean isSandbox = AppConfig.isSandbox;
        // Shadows depend on the global AppConfig.isSandbox: once AppNameUtil.checkVersion(8)
        // returns true, the flag is set false for the process and no instance draws a shadow
        // afterward, since nothing here sets it back.
        if (isSandbox) {
            isSandbox = !AppNameUtil.checkVersion(8);
            AppConfig.isSandbox = isSandbox;
        }
        if (AppConfig.isSandbox && shadowed) {

            if(needsBitmap) {
                // Before the first measure the bounds are empty, so a 1x1 placeholder is made
                // instead and needsBitmap stays true; the real bitmap is built on a later draw.
                if (shadowBounds.width() != 0 && shadowBounds.height() != 0) {
                    shadowBitmap = Bitmap.createBitmap(shadowBounds.width(), shadowBounds.height(), Bitmap.Config.ARGB_8888);
                    shadowCanvas.setBitmap(shadowBitmap);

                    needsBitmap = false;

                    // The children are drawn offscreen and reduced to an alpha mask; the canvas is
                    // then cleared and the mask redrawn, shifted and blurred, so only the shadow
                    // stays in the bitmap.
                    super.dispatchDraw(shadowCanvas);
                    Bitmap shadow = shadowBitmap.extractAlpha();
                    shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    shadowPaint.setColor(argbColor(false));
                    shadowCanvas.drawBitmap(shadow, shadowOffsetX, shadowOffsetY, shadowPaint);
                    shadow.recycle();
                } else {
                    shadowBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                }
            }
            shadowPaint.setColor(argbColor(true));

            if (shadowCanvas != null && shadowBitmap != null && !shadowBitmap.isRecycled()) {
                // Drawn at the origin, under the children; the shadow offset is already part of
                // the bitmap.
                canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
            }

        }
        // The children are drawn on every pass, with or without a shadow.
        super.dispatchDraw(canvas);
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the sizes from the measure specs, not the measured size, so the bitmap matches the
        // space the parent offers.
        shadowBounds.set(0, 0, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void requestLayout() {
        needsBitmap = true;
        super.requestLayout();
    }

    public void setIsShadowed(boolean bShadowed) {
        shadowed = bShadowed;
        postInvalidate();
    }

    public abstract boolean getIsShadowed();

    public void setShadowAngle(float angle) {
        // Clamped to 0..360: -30 becomes 0 and 450 becomes 360.
        shadowAngle = Math.max(0.0f, Math.min(angle, 360.0f));
        updateShadowLayout();
    }
    public abstract float getDefaultShadowAngle();

    public void setShadowColor(int color) {
        shadowColor = color;
        shadowAlpha = Color.alpha(color);
        updateShadowLayout();
    }
    public abstract int getDefaultShadowColor();

    public void setShadowDistance(float distance) {
        shadowDistance = distance;
        updateShadowLayout();
    }
    public abstract float getDefaultShadowDistance();

    public void setShadowRadius(float radius) {
        // The floor of 0.1 keeps the radius positive, since BlurMaskFilter rejects a radius of
        // zero or less.
        shadowRadius = Math.max(0.1f, radius);

        // In the layout editor only the radius is stored: no blur filter is set and the padding is
        // not updated.
        if (isInEditMode()) {
            return;
        }

        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        updateShadowLayout();
    }
    public abstract float getDefaultShadowRadius();
}
