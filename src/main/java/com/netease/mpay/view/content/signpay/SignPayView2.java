package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The QR code page of a sign: the code to scan with the sign method's app, then whether it was
 * scanned or has expired (an expired code can be fetched again).
 */
public class SignPayView2 extends ContentBase {

    public enum SignPayViewState {
        SCANNED,
        EXPIRED
    }

    public interface SignPayViewListener {
        void onBackClick();

        /** True for a sign alone, false when the order is paid with it. */
        boolean isSignMode();

        void loadImage(ImageView view, String url, int resId, int size);

        void onErrorClick();

        void onRetry();
    }

    private final SignPayViewListener viewListener;

    public SignPayView2(Activity activity, SignMethodsResp.SignMethod signConfig, SignPayViewListener viewListener) {
        super(activity, signConfig, null, R.layout.netease_mpay__sign_pay_qrcode);
        this.viewListener = viewListener;
    }

    @Override
    public void show() {
        SignMethodsResp.SignMethod signConfig = (SignMethodsResp.SignMethod) data;
        if (signConfig != null) {
            ((TextView) rootView.findViewById(R.id.netease_mpay__sign_method_name)).setText(signConfig.name);
            viewListener.loadImage((ImageView) rootView.findViewById(R.id.netease_mpay__sign_method_icon),
                    signConfig.iconUrl, R.drawable.netease_mpay__img_pay_channel_default, 32);
        }
        showScanTip();
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                viewListener.onBackClick();
            }
        });
        rootView.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                viewListener.onErrorClick();
            }
        });
        rootView.findViewById(R.id.netease_mpay__sign_qrcode_refresh).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                viewListener.onRetry();
            }
        });
    }

    /** The side of the square code image, in pixels. */
    public int getQrCodeSize() {
        return activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__sign_qrcode_size);
    }

    /** A new code replaces the old one and clears the scanned or expired state. */
    public void showQrCode(Bitmap qrCode) {
        ((ImageView) rootView.findViewById(R.id.netease_mpay__sign_qrcode)).setImageBitmap(qrCode);
        rootView.findViewById(R.id.netease_mpay__sign_qrcode).setAlpha(1f);
        rootView.findViewById(R.id.netease_mpay__sign_qrcode_refresh).setVisibility(View.GONE);
        showScanTip();
    }

    private void showScanTip() {
        SignMethodsResp.SignMethod signConfig = (SignMethodsResp.SignMethod) data;
        ((TextView) rootView.findViewById(R.id.netease_mpay__sign_qrcode_hint)).setText(activity.getString(
                viewListener.isSignMode() ? R.string.netease_mpay__sign_qrcode_tip : R.string.netease_mpay__sign_pay_qrcode_tip,
                signConfig != null ? signConfig.name : ""));
    }

    public void setState(SignPayViewState state) {
        TextView hint = (TextView) rootView.findViewById(R.id.netease_mpay__sign_qrcode_hint);
        if (state == SignPayViewState.SCANNED) {
            hint.setText(R.string.netease_mpay__sign_qrcode_scanned);
        } else {
            hint.setText(R.string.netease_mpay__sign_qrcode_expired);
            rootView.findViewById(R.id.netease_mpay__sign_qrcode).setAlpha(0.2f);
            rootView.findViewById(R.id.netease_mpay__sign_qrcode_refresh).setVisibility(View.VISIBLE);
        }
    }
}
