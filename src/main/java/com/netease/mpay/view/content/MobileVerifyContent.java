/*
 * Shows the mobile verify screen by rendering a new MobileVerifyView over its data and listener
 * each time show() runs.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobileVerifyView;

public class MobileVerifyContent extends ContentBase {
    /**
     * Carries the app name and whether the QR code was scanned, as the view's own params type.
     */
    public static class MobileVerifyData extends MobileVerifyView.MobileVerifyParams{
        public MobileVerifyData(String appName, boolean qrcodeScanned) {
            super(appName, qrcodeScanned);
        }
    };

    /**
     * One listener object serves both the content and the view.
     */
    public interface MobileVerifyListener extends ContentCallback, MobileVerifyView.MobileVerifyListener{

    }


    public MobileVerifyContent(Activity activity, MobileVerifyData data, MobileVerifyListener listener) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_verify);
    }

    @Override
    public void show() {
        setIgnored(false);
        new MobileVerifyView(activity, (MobileVerifyView.MobileVerifyParams) data, (MobileVerifyView.MobileVerifyListener) listener).render();
    }
}
