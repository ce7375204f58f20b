/*
 * Shows an out-of-app authorization login panel taken from the activity's layout and passes its
 * one user action to a listener. render first gives the root view to the listener to fill in, then
 * wires the login button so that a click calls onLogin.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

public class OutAuthLoginView extends SubView<OutAuthLoginView.OutAuthParams, OutAuthLoginView.OutAuthLoginListener> {

    public interface OutAuthLoginListener extends SubViewListener {
        void onRender(View view);

        void onLogin();
    }

    public abstract static class OutAuthParams {
    }

    public OutAuthLoginView(Activity activity, OutAuthParams data, OutAuthLoginListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), data, listener);
    }

    @Override
    public void render() {
        listener.onRender(rootView);
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onLogin();
            }
        }.build());
    }
}
