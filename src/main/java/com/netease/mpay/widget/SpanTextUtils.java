/*
 * Builds a SpannableString from text and a series of span appliers, sets it on a TextView, and
 * enables link movement only when a LinkSpec actually attached a span. LinkSpec holds a range, a
 * color and a click listener, and attaches a LinkSpan. LinkSpan draws that range underlined in the
 * color, and on click marks a LinkTextView before forwarding to the listener.
 */
package com.netease.mpay.widget;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public abstract class SpanTextUtils {

    public interface SpanApplier {
        boolean applySpan(SpannableString str);
    }

    public static class LinkSpec implements SpanApplier {

        int start;
        int end;
        int color;
        View.OnClickListener listener;

        public LinkSpec(int start, int end, int color, View.OnClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public boolean applySpan(SpannableString str) {
            // An empty or reversed range or a null listener attaches nothing and returns false;
            // indices outside the text make setSpan throw.
            if(end > start && listener != null) {
                str.setSpan(new LinkSpan(color, listener), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            } else {
                return false;
            }
        }
    }

    public static class LinkSpan extends ClickableSpan {
        private View.OnClickListener listener;
        private int color;

        public LinkSpan(int color, View.OnClickListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if(view instanceof LinkTextView) {
                LinkTextView linkTextView = (LinkTextView)view;
                // The flag is set before the listener runs, so the listener already sees it set.
                linkTextView.isLinkClicked = true;
            }
            listener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(color);
            tp.setUnderlineText(true);
        }
    }

    public static void setSpannableText(TextView view, String text, SpanApplier... spanners) {
        setSpannableText(view, text, Arrays.asList(spanners));
    }

    public static void setSpannableText(TextView view, String text, List<SpanApplier> spanners) {
        // A null or empty list, including varargs with no appliers, sets plain text and leaves the
        // movement method unchanged.
        if(spanners == null || spanners.size() < 1) {
            view.setText(text);
            return;
        }

        SpannableString str = new SpannableString(text);

        boolean hasLink = false;
        for(SpanApplier spanner : spanners) {
            // Null appliers are skipped; every other applier runs in list order on the same
            // SpannableString.
            if(spanner == null) {
                continue;
            }

            boolean result = spanner.applySpan(str);
            // Only LinkSpec results count; other SpanApplier types never enable link clicking,
            // even when they return true.
            if(!hasLink && result && (spanner instanceof LinkSpec)) {
                hasLink = true;
            }
        }
        view.setText(str);

        if(hasLink) {
            //Make the link spans clickable.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
