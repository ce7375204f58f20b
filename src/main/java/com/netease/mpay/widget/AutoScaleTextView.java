/*
 * Shrinks the font of a TextView so its text fits the width between its paddings, never going
 * below a minimum size, and ellipsizes at the end when even the minimum does not fit. Layout
 * changes, text changes, enabling scaling and setting a new minimum each post an adjustment to the
 * view's queue instead of measuring at once. Both setTextSize overrides keep currentTextSize,
 * which shrinking scales from. defaultTextSize and defaultEllipsize are captured at construction,
 * and resetTextSize restores them.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;

public class AutoScaleTextView extends TextView {

    private float defaultTextSize;
    private TextUtils.TruncateAt defaultEllipsize;
    private float currentTextSize;
    private float minTextSize;

    private boolean autoScale = false;

    private String lastText;
    private float lastAvailableWidth = -1;

    public AutoScaleTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        defaultTextSize = getTextSize(); //For TypedValue.COMPLEX_UNIT_PX
        defaultEllipsize = getEllipsize();
        Logger2.log("AutoScaleTextView: originalTextSize(init): " + defaultTextSize);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The default minimum is 8 scaled pixels converted to pixels, e.g. 8 * 2.0 = 16 px; the
        // XML minTextSize attribute overrides it.
        minTextSize = 8 * dm.scaledDensity;

        currentTextSize = defaultTextSize;

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
            minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, minTextSize);
            // Scaling defaults to on only when inflated with attributes; the single-argument
            // constructor leaves autoScale false.
            autoScale = a.getBoolean(R.styleable.AutoScaleTextView_autoScale, true);
            a.recycle();
        }
    }

    public static void adjustView(AutoScaleTextView text){
        text.adjustTextSizeImpl();
    }

    private void requestAdjust() {
        // The adjustment runs later on the UI thread instead of inside onLayout or onTextChanged.
        post(new Runnable() {
            @Override
            public void run() {
                adjustView(AutoScaleTextView.this);
            }
        });
    }

    private void adjustTextSizeImpl() {
        Logger2.log("AutoScaleTextView: " + hashCode() + " adjustTextSizeImpl");
        // Before layout this can be zero, so any non-empty text measures wider: the scale becomes
        // 0 and the size clamps to minTextSize.
        final int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final String text = getText().toString();

        // A new Paint carries only the text size, so widths are measured with the default typeface
        // rather than the view's own paint.
        final Paint paint = new Paint();
        paint.setTextSize(currentTextSize);
        final float textWidth = paint.measureText(text);

        // Skips work only when the text and width are unchanged and the text still fits. A change
        // in either forces a recompute, which can also grow the text back.
        if(text.equals(lastText) && availableWidth == lastAvailableWidth
            && textWidth <= availableWidth) {
            return;
        }

        lastText = text;
        lastAvailableWidth = availableWidth;

        Logger2.log("AutoScaleTextView: " + hashCode() + " text: " + text +
            ", textWidth: " + textWidth +
            ", availableWidth: " + availableWidth);
        if (textWidth > availableWidth) {
            // Example: available 200, text 250 at 40 px gives scale 0.8 and 32 px, unless
            // minTextSize is larger.
            float scale = availableWidth / textWidth;
            float textSize = Math.max(currentTextSize * scale, minTextSize);
            // This goes through the override below, so currentTextSize becomes the shrunk size and
            // a later shrink scales from it.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            paint.setTextSize(textSize);
            // This re-measures at the clamped size; only text still too wide at the minimum gets
            // an end ellipsis.
            if(paint.measureText(text) > availableWidth){
                Logger2.log("AutoScaleTextView: " + hashCode() + " text: " + text + ", still too long, TruncateAt the END");
                setEllipsize(TextUtils.TruncateAt.END);
            } else {
                setEllipsize(null);
            }
        } else {
            // The text fits at the current size, so the size is recomputed from the default to let
            // shrunk text grow back. Example: default 40 px, default width 300, available 240
            // gives 32 px, clamped to minTextSize.
            paint.setTextSize(defaultTextSize);
            final float defaultWidth = paint.measureText(text);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultWidth > availableWidth
                ? Math.max(defaultTextSize * availableWidth / defaultWidth, minTextSize) : defaultTextSize);
            setEllipsize(null);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(autoScale) {
            requestAdjust();
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if(autoScale) {
            requestAdjust();
        }
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    public void resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        setEllipsize(defaultEllipsize);
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        if(this.autoScale) {
            requestAdjust();
        } else {
            // Turning scaling off restores the default size and ellipsize at once rather than
            // keeping the shrunk size.
            resetTextSize();
        }
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;

        if(autoScale) {
            requestAdjust();
        }
    }

    @Override
    public void setTextSize(float size) {
        currentTextSize = size;
        super.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size is converted to pixels, e.g. 16 dip at density 2 gives 32 px; COMPLEX_UNIT_PX,
        // the unit the adjustment uses, passes through unchanged.
        currentTextSize = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }
}
