/*
 * Email variant of ExpandEditText whose helper is an ExpandEmailHelper that also receives a domain
 * list read from the custom attribute autoCompleteDomain.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.Logger2;

public class ExpandEmailEditText extends ExpandEditText {
    public ExpandEmailEditText(Context context) {
        super(context);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandEmailEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ExpandEditHelper createHelper(Context context, AttributeSet attrs, int maxLength) {
        // Stays null when there are no attributes, the attribute is missing, or reading fails.
        // Otherwise the text is split on commas, so "a.com,b.com" gives two entries and any spaces
        // are kept.
        String[] domains = null;
        if (null != attrs) {
            try {
                String domainTxt = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "autoCompleteDomain");
                if (null != domainTxt) {
                    domains = domainTxt.split(",");
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return new ExpandEmailHelper(context, this, maxLength, domains);
    }
}
