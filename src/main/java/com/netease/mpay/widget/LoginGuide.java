package com.netease.mpay.widget;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** The login guide button: its settings from the stored config and the icon shown on it. */
public class LoginGuide {
    public interface GuideClickListener {
        void onClick();
    }

    public static class LayoutHost {
        public final boolean enabled;
        public final String icon;
        public final String title;
        public final String url;
        public final GuideClickListener clickListener;

        public LayoutHost(boolean enabled, String icon, String title, String url, GuideClickListener clickListener) {
            this.enabled = enabled;
            this.icon = icon;
            this.title = title;
            this.url = url;
            this.clickListener = clickListener;
        }
    }

    /** Loads the guide icon into the button and gives it the title as its description. */
    public static void bind(Activity activity, ImageView imageView, LayoutHost host) {
        imageView.setContentDescription(host.title);
        Glide.with(activity).load(host.icon).into(imageView);
    }
}
