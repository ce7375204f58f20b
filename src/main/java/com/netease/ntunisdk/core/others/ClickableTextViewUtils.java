/*
 * Renders a TextView whose text contains tappable phrases. render() pairs each phrase with a
 * listener, finds the phrase in the content and attaches a green, non-underlined clickable span
 * that forwards taps to that listener. Link arguments arrive as one flat varargs list that
 * alternates phrase and listener. copy() puts plain text on the system clipboard.
 */
package com.netease.ntunisdk.core.others;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.util.ArrayList;
import java.util.List;

public class ClickableTextViewUtils {
    public static final class TextLink {
        public String text;
        public View.OnClickListener listener;

        public TextLink(String txt, View.OnClickListener l) {
            text = txt;
            listener = l;
        }
    }

    /**
     * Reads the list two items at a time and stops at the first pair not shaped as String then
     * OnClickListener, keeping the pairs already read. A trailing odd element is ignored, so
     * ("Terms", l1, "Help", l2, "x") yields two links.
     */
    private static ArrayList<TextLink> buildLinks(Object... vname) { //parameter pattern: string, view.onclick
        ArrayList<TextLink> arrayList = new ArrayList<>();
        if (vname == null || vname.length < 2) {
            return arrayList;
        }

        for (int i = 0; i + 1 < vname.length; i+=2) {
            if (!(vname[i] instanceof String) || !(vname[i + 1] instanceof View.OnClickListener)) {
                return arrayList;
            } else {
                arrayList.add(new TextLink((String) vname[i], (View.OnClickListener) vname[i + 1]));
            }
        }

        return arrayList;
    }

    public abstract static class LinkSpan extends ClickableSpan {
        /**
         * The private constructor allows subclasses only inside this top-level class, such as the
         * anonymous span in render().
         */
        private LinkSpan() {}

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            tp.setColor(Color.argb(255, 0, 204, 102));
            tp.setUnderlineText(false);
        }
    }

    public static boolean copy(Context context, String content) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(null, content);
        // The clip has no label, and the method returns true without checking the result.
        clipboardManager.setPrimaryClip(mClipData);
        return true;
    }

    public static void render(TextView textView, String content, Object... linkPairs) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);

        try {
            List<TextLink> textList = buildLinks(linkPairs);
            for (TextLink text : textList) {
                // Only the first occurrence of each phrase is linked. A phrase missing from the
                // content gives -1, setSpan throws IndexOutOfBoundsException, and the catch below
                // logs it. That link and every later one in the list then get no span.
                int position = content.indexOf(text.text);
                View.OnClickListener listener = text.listener;
                builder.setSpan(
                        new LinkSpan() {
                            @Override
                            public void onClick(View widget) {
                                listener.onClick(widget);
                            }
                        },
                        position,
                        position + text.text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        } catch (IndexOutOfBoundsException e) {
            LoggingCore.logStacktrace(e);
        }

        textView.setText(builder, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes taps on the text to the spans' onClick. Without it the links
        // render but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
