package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignStatusResp;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The sign page of an order: the product and price, the sign method to use (which can be changed
 * when there are several) and whether the auto-renewal is signed yet. Unsigned, the main button
 * signs with the method and the second pays without signing; signed, the main button pays.
 */
public class SignPayView extends ContentBase {

    public interface Callback {
        void onMethodChosen(SignMethodsResp.SignMethod signMethod);

        void onPayResult(SignStatusResp.Status result);

        void loadImage(ImageView dst, String imgUrl, int defaultResId, int radiusInDp);

        void onCancelPay();

        void onCancel();

        void onRetryPay();
    }

    private final Callback callback;
    private SignMethodsResp.SignMethod signMethod;
    private SignStatusResp.Status status;

    public SignPayView(Activity activity, OrderInit orderInit, Callback callback) {
        super(activity, orderInit, null, R.layout.netease_mpay__sign_pay);
        this.callback = callback;
    }

    @Override
    public void show() {
        OrderInit orderInit = (OrderInit) data;
        if (orderInit != null) {
            ((TextView) rootView.findViewById(R.id.netease_mpay__sign_product)).setText(orderInit.productName);
            ((TextView) rootView.findViewById(R.id.netease_mpay__sign_price))
                    .setText(OrderInit.formatPrice(activity, orderInit.getPrice()));
        }
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onCancelPay();
            }
        });
        rootView.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onCancel();
            }
        });
        rootView.findViewById(R.id.netease_mpay__sign_method_switch).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onRetryPay();
            }
        });
        rootView.findViewById(R.id.netease_mpay__sign_submit).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (isSigned()) {
                    callback.onPayResult(status);
                } else {
                    callback.onMethodChosen(signMethod);
                }
            }
        });
        rootView.findViewById(R.id.netease_mpay__sign_pay_only).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onPayResult(status != null ? status : new SignStatusResp.Status());
            }
        });
        refreshStatus();
    }

    public void updateSignStatus(SignStatusResp.Status status) {
        this.status = status;
        refreshStatus();
    }

    public void setMethodSwitchable(boolean switchable) {
        rootView.findViewById(R.id.netease_mpay__sign_method_switch).setVisibility(switchable ? View.VISIBLE : View.GONE);
    }

    public void setSignMethod(SignMethodsResp.SignMethod signMethod) {
        this.signMethod = signMethod;
        if (signMethod != null) {
            ((TextView) rootView.findViewById(R.id.netease_mpay__sign_method_name)).setText(signMethod.name);
            callback.loadImage((ImageView) rootView.findViewById(R.id.netease_mpay__sign_method_icon),
                    signMethod.iconUrl, R.drawable.netease_mpay__img_pay_channel_default, 32);
        }
    }

    private boolean isSigned() {
        return status != null && status.signed;
    }

    private void refreshStatus() {
        boolean signed = isSigned();
        ((TextView) rootView.findViewById(R.id.netease_mpay__sign_status)).setText(signed
                ? R.string.netease_mpay__sign_status_signed : R.string.netease_mpay__sign_status_unsigned);
        ((TextView) rootView.findViewById(R.id.netease_mpay__sign_submit)).setText(signed
                ? R.string.netease_mpay__sign_confirm_pay : R.string.netease_mpay__sign_and_pay);
        rootView.findViewById(R.id.netease_mpay__sign_pay_only).setVisibility(signed ? View.GONE : View.VISIBLE);
    }
}
