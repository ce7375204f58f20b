/*
 * Displays a scrollable text about real-name verification, taken from the view's String data, with
 * one acknowledge button that asks the listener to close.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class RealnameAboutView extends SubView<String, RealnameAboutView.AboutListener> {
    public interface AboutListener extends SubViewListener {
        void onClose();
    }

    public RealnameAboutView(Activity activity, String about, AboutListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_about), about, listener);
    }

    @Override
    public void render() {
        TextView aboutView = (TextView)rootView.findViewById(R.id.netease_mpay__realname_about);
        // The movement method lets a long text scroll inside the TextView instead of being cut
        // off.
        aboutView.setMovementMethod(ScrollingMovementMethod.getInstance());
        aboutView.setText(data);

        // A click on the acknowledge button only calls onClose; the closing itself is left to the
        // listener.
        rootView.findViewById(R.id.netease_mpay__btn_iknown).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onClose();
            }
        });
    }
}
