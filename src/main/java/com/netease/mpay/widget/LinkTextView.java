package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view holding link spans: a tap on a link (which sets isLinkClicked) does not also count
 * as a tap on the view.
 */
public class LinkTextView extends TextView {
    public boolean isLinkClicked;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (isLinkClicked) {
            isLinkClicked = false;
            return true;
        }
        return super.performClick();
    }
}
