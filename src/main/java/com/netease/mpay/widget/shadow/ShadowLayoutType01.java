/*
 * A shadowed layout whose defaults come from the shadow_btn_01 color and landscape dimension
 * resources, with the shadow cast straight down at 90 degrees. The constructors only forward to
 * ShadowLayout, which calls these overrides during its own construction, so they read only the
 * inherited resources field.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

public class ShadowLayoutType01 extends ShadowLayout {



    public ShadowLayoutType01(Context context) {
        super(context);
    }

    public ShadowLayoutType01(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayoutType01(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean getIsShadowed() {
        return true;
    }

    @Override
    public int getDefaultShadowColor() {
        return ViewUtils.getColor(resources, R.color.netease_mpay__shadow_btn_01);
    }

    @Override
    public float getDefaultShadowDistance() {
        // getDimensionPixelSize rounds the dimension to whole pixels, so the distance is always an
        // integer-valued float.
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_btn_01_landscape_y_distance);
    }

    @Override
    public float getDefaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_btn_01_landscape_radius);
    }

    @Override
    public float getDefaultShadowAngle() {
        return 90.0f;
    }

}
