/*
 * Shows a QR-code payment channel with its icon, name, a description that falls back to a built
 * sentence, and a QR image fetched by QrCodeTask. The fetch starts inside bindViews only when the
 * channel is available; otherwise the spinner is hidden and the disabled view is shown.
 * PayChannelQrListener turns a token into a second request and, once the bitmap is shown, passes
 * the channel to payListener.onPayChannel. Errors are routed through PayChannelQrStatusListener,
 * which can restart the fetch or report an outcome via resultHandler.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelListener2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.mpay.widget.media.ImageRequest;

public class PayChannelQRCodeFragment extends Fragment {

    private String orderId;
    private AccountRecord accountStorage;
    private PayIntentData2 payParams;
    private OrderInit.PayChannel payChannel;

    private PayActivityBase.PayCallback resultHandler;
    private PayChannelListener2 payListener;

    private ImageView qrImage;
    private ProgressBar qrProgress;

    /**
     * Shown in place of the spinner when the channel is not available.
     */
    private View disabledView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_qrcode, container, false);
        bindViews(v);
        return v;
    }

    public static PayChannelQRCodeFragment newInstance(String orderId, AccountRecord accountStorage, PayIntentData2 payParams, OrderInit.PayChannel payChannel, PayActivityBase.PayCallback resultHandler, PayChannelListener2 payListener) {
        Logger2.debug("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelQRCodeFragment fragment = new PayChannelQRCodeFragment();
        fragment.orderId = orderId;
        fragment.accountStorage = accountStorage;
        fragment.payParams = payParams;
        fragment.payChannel = payChannel;
        fragment.resultHandler = resultHandler;
        fragment.payListener = payListener;

        return fragment;
    }

    private void bindViews(final View v) {
        final ImageView icon = v.findViewById(R.id.netease_mpay__channel_icon);
        final TextView name = v.findViewById(R.id.netease_mpay__channel_name);

        // Requested at twice the 16-unit icon dimension, e.g. 32 px when it resolves to 16 px.
        int size = 2 * getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16);
        ImageRequest.loadInto(icon, payChannel.iconUrl, size,
                payChannel.getDefaultIcon());

        name.setText(payChannel.name);

        bindDescription(v);

        qrImage = v.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = v.findViewById(R.id.netease_mpay__progress_qr_code);
        disabledView = v.findViewById(R.id.netease_mpay__pay_disabled);

        // An unavailable channel makes no request, so the QR image keeps its laid-out state.
        if (!payChannel.isAvailable()) {
            qrProgress.setVisibility(View.GONE);
            disabledView.setVisibility(View.VISIBLE);
        } else {
            // Sized from the size2 dimension; the first request has no token.
            loadQrCode(null, getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size2));
        }
    }

    private void bindDescription(View v) {
        final TextView descriptionView = v.findViewById(R.id.netease_mpay__channel_description);

        String description = payChannel.description;
        // A null or empty server description is replaced by the built sentence.
        descriptionView.setText(TextUtils.isEmpty(description) ? buildDescription() : description);
    }

    /**
     * Concatenates the "open" text, an app name, the "mobile app" text and the "scan pay" text; an
     * id other than the three exact, case-sensitive matches leaves the app name empty, so the
     * sentence reads without one.
     */
    private String buildDescription() {
        String appName = "";
        if ("weixinpayqr".equals(payChannel.id)) {
            appName = getStringRes(R.string.netease_mpay__wechat);
        } else if ("alipayqr".equals(payChannel.id)) {
            appName = getStringRes(R.string.netease_mpay__alipay);
        } else if ("douyinpayqr".equals(payChannel.id)) {
            appName = getStringRes(R.string.netease_mpay__douyin);
        }
        return getStringRes(R.string.netease_mpay__open) + appName
                + getStringRes(R.string.netease_mpay__mobile_app) + getStringRes(R.string.netease_mpay__scan_pay);
    }

    /**
     * Unlike the non-QR variant, nothing guards this call; the channel's own id is sent, and the
     * listener gets the same size for its follow-up request.
     */
    private void loadQrCode(String token, int size) {
        new QrCodeTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                accountStorage.token,
                payParams.orderId,
                payChannel.id,
                token,
                size,
                new PayChannelQrListener(this, size)).execute();
    }

    /**
     * Needs the fragment attached, since it reads through getContext.
     */
    private String getStringRes(int id) {
        return ResourceUtils.getString(getContext(), id);
    }

    /**
     * Static accessors give PayChannelQrListener and PayChannelQrStatusListener access to private
     * state.
     */
    public static ProgressBar getQrProgress(PayChannelQRCodeFragment fragment) {
        return fragment.qrProgress;
    }

    public static ImageView getQrImage(PayChannelQRCodeFragment fragment) {
        return fragment.qrImage;
    }

    public static OrderInit.PayChannel getPayChannel(PayChannelQRCodeFragment fragment) {
        return fragment.payChannel;
    }

    public static void requestQrCode(PayChannelQRCodeFragment fragment, String token, int size) {
        fragment.loadQrCode(token, size);
    }

    public static PayChannelListener2 getPayListener(PayChannelQRCodeFragment fragment) {
        return fragment.payListener;
    }

    public static PayActivityBase.PayCallback getResultHandler(PayChannelQRCodeFragment fragment) {
        return fragment.resultHandler;
    }
}
