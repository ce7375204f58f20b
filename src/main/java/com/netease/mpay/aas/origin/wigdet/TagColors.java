package com.netease.mpay.aas.origin.wigdet;

import android.content.Context;

import com.netease.mpay.R;

/**
 * The colours of the tagged links in anti-addiction texts.
 */
public class TagColors {
    public final int linkColor;

    private TagColors(int linkColor) {
        this.linkColor = linkColor;
    }

    public static TagColors getColors(Context context) {
        return new TagColors(context.getResources().getColor(R.color.netease_mpay__aas_link, context.getTheme()));
    }
}
