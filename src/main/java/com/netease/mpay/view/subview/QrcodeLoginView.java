/*
 * Hosts the QR-code login panel and, each time it is shown, gives the listener a callback that
 * routes QR login events back through this view. The view draws nothing itself; its work is in the
 * callback bound by show.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.login.activity.QrLoginActivity;

public class QrcodeLoginView extends SubView<Void, QrcodeLoginView.QrcodeListener> {
    public interface QrcodeListener extends SubViewListener {
        void setCallback(QrLoginActivity.QrLoginCallback callback);

        void onCancelled();

        void onDismissed();

        boolean isBackable();
    }

    public QrcodeLoginView(Activity activity, Void data, QrcodeListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_qrcode), data, listener);
    }

    private void bindCallback() {
        listener.setCallback(new QrLoginActivity.QrLoginCallback() {
            @Override
            public void onCancelled() {
                listener.onCancelled();
            }

            @Override
            public void onDismissed() {
                // A dismissal is passed on as a dismissal only when the listener allows going
                // back; otherwise it is reported as a cancellation.
                if (isBackable()) {
                    listener.onDismissed();
                } else {
                    listener.onCancelled();
                }
            }

            @Override
            public boolean isBackable() {
                return listener.isBackable();
            }
        });
    }

    @Override
    public void render() {
    }

    @Override
    public void show() {
        // Binding after super.show means every show installs a new callback on the listener.
        super.show();
        bindCallback();
    }
}
