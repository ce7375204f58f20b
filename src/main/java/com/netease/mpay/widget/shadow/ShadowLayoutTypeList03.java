/*
 * Returns the same defaults as ShadowLayoutTypeList01: the list_user color and dimensions, with a
 * downward 90-degree shadow. It differs only in having a single protected no-argument constructor,
 * which passes a null Context to the superclass.
 */
package com.netease.mpay.widget.shadow;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

public class ShadowLayoutTypeList03 extends ShadowLayout {

    @Override
    public int getDefaultShadowColor() {
        return ViewUtils.getColor(resources, R.color.netease_mpay__shadow_list_user);
    }

    @Override
    public float getDefaultShadowDistance() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_y_distance);
    }

    @Override
    public float getDefaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius);
    }

    @Override
    public float getDefaultShadowAngle() {
        return 90.0f;
    }

    @Override
    public boolean getIsShadowed() {
        return true;
    }

    protected ShadowLayoutTypeList03() {
        super(null);
    }
}
