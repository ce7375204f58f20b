package com.netease.mpay.view.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Shows a login QR code made by another app (WeChat) for the person to scan with that app.
 */
public class QrCodeView extends ContentBase {
    public interface Callback extends ContentCallback {
        void onCancel();
    }

    public QrCodeView(Activity activity, Bitmap qrCode, Callback callback, LoginGuide.LayoutHost guide) {
        super(activity, qrCode, callback, R.layout.netease_mpay__login_qrcode, guide);
    }

    @Override
    public void show() {
        ((ImageView) rootView.findViewById(R.id.netease_mpay__img_qr_code)).setImageBitmap((Bitmap) data);
        rootView.findViewById(R.id.netease_mpay__icon_qr_code).setVisibility(View.GONE);
        rootView.findViewById(R.id.netease_mpay__login_with_netease_channel).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.netease_mpay__qr_code_tips)).setText(R.string.netease_mpay__login_weixin_qrcode_tip);
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onBack();
            }
        });
        rootView.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((Callback) listener).onCancel();
            }
        });
    }
}
