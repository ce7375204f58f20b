package com.netease.mpay.aas.origin.wigdet;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.aas.origin.AasCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the tags of anti-addiction texts into links: {@code <realname>text</realname>} opens
 * realname verification, {@code <ursrealname href="url">text</ursrealname>} the realname refill and
 * {@code <ffrules href="url">text</ffrules>} the rules page.
 */
public class NtSdkTagParser {
    private static final Pattern TAG = Pattern.compile(
            "<(realname|ursrealname|ffrules)(?:\\s+href=\"([^\"]*)\")?>(.*?)</\\1>", Pattern.DOTALL);

    public interface OnSpanClickListener {
        void onFFRulesClicked(String url);

        void onRealnameClicked();

        void onUrsRealnameClicked(String url);

        /**
         * The callback that links in texts shown without their own listener report to.
         */
        static void registerAASCallback(AasCallback callback) {
            DefaultClicks.callback = callback;
        }
    }

    /**
     * A piece of text; tag is null for plain text.
     */
    public static class Part {
        public final String tag;
        public final String url;
        public final String text;

        Part(String tag, String url, String text) {
            this.tag = tag;
            this.url = url;
            this.text = text;
        }
    }

    /**
     * The view that shows the text and the listener its links report to.
     */
    public static class TagSpanHandler {
        final TextView view;
        final OnSpanClickListener listener;

        public TagSpanHandler(TextView view, OnSpanClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public static List<Part> parse(String text) {
        List<Part> parts = new ArrayList<>();
        if (text == null) {
            return parts;
        }
        Matcher m = TAG.matcher(text);
        int from = 0;
        while (m.find()) {
            if (m.start() > from) {
                parts.add(new Part(null, null, text.substring(from, m.start())));
            }
            parts.add(new Part(m.group(1), m.group(2), m.group(3)));
            from = m.end();
        }
        if (from < text.length()) {
            parts.add(new Part(null, null, text.substring(from)));
        }
        return parts;
    }

    public static void apply(List<Part> parts, TagColors colors, TagSpanHandler handler) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        boolean linked = false;
        for (final Part part : parts) {
            int start = text.length();
            text.append(part.text);
            if (part.tag == null) {
                continue;
            }
            linked = true;
            text.setSpan(new TagSpan(part, colors.linkColor, handler.listener), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        handler.view.setText(text);
        if (linked) {
            handler.view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Links report to the callback registered through OnSpanClickListener.registerAASCallback.
     */
    public static void applyToView(List<Part> parts, TagColors colors, TextView view) {
        apply(parts, colors, new TagSpanHandler(view, new DefaultClicks(view)));
    }

    private static class TagSpan extends ClickableSpan {
        private final Part part;
        private final int color;
        private final OnSpanClickListener listener;

        TagSpan(Part part, int color, OnSpanClickListener listener) {
            this.part = part;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener == null) {
                return;
            }
            if ("realname".equals(part.tag)) {
                listener.onRealnameClicked();
            } else if ("ursrealname".equals(part.tag)) {
                listener.onUrsRealnameClicked(part.url);
            } else {
                listener.onFFRulesClicked(part.url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
        }
    }

    private static class DefaultClicks implements OnSpanClickListener {
        static volatile AasCallback callback;
        private final View view;

        DefaultClicks(View view) {
            this.view = view;
        }

        @Override
        public void onFFRulesClicked(String url) {
            if (url != null) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        public void onRealnameClicked() {
            if (callback != null) {
                callback.onRefillRealname(false, false);
            }
        }

        @Override
        public void onUrsRealnameClicked(String url) {
            if (callback != null) {
                callback.onRefillRealname(false, false);
            }
        }
    }
}
