/*
 * A shadowed layout that takes its color from the shared list_user resource but its distance and
 * radius from the list_drop landscape dimensions, with a 90-degree shadow cast downward. The
 * overrides run inside the superclass constructor, so they use only the inherited resources field.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

public class ShadowLayoutTypeDropList extends ShadowLayout {



    public ShadowLayoutTypeDropList(Context context) {
        super(context);
    }

    public ShadowLayoutTypeDropList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayoutTypeDropList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean getIsShadowed() {
        return true;
    }

    @Override
    public int getDefaultShadowColor() {
        return ViewUtils.getColor(resources, R.color.netease_mpay__shadow_list_user);
    }

    @Override
    public float getDefaultShadowDistance() {
        // The dimension is rounded to whole pixels; together with the 90-degree angle it becomes a
        // purely vertical offset.
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_drop_landscape_y_distance);
    }

    @Override
    public float getDefaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_drop_landscape_radius);
    }

    @Override
    public float getDefaultShadowAngle() {
        return 90.0f;
    }

}
