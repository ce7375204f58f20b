/*
 * Shows one payment channel with its icon, name, optional description and a pay button, plus a QR
 * area that is filled only when a pending channel was set before the view is created. onCreateView
 * binds the QR views, starts the QR request with no token, then binds the channel info and picks
 * which of the two pay buttons is visible. The QR request goes through QrCodeTask and
 * PayChannelNonQr2Listener, which calls requestQrCode again with any token it receives and, once a
 * bitmap arrives, shows it and passes the pending channel to the pay listener. Collaborators are
 * set only by newInstance, so the fragment must be built through it.
 */
package com.netease.mpay.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayIntentData2;
import com.netease.mpay.pay.activity.PayActivityBase;
import com.netease.mpay.pay.listener.PayChannelListener2;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.media.ImageRequest;

public class PayChannelNonQR2Fragment extends Fragment {
    private String orderId;
    private AccountRecord accountStorage;
    private PayIntentData2 payParams;

    /**
     * Channel on display; it drives the icon, name, description and button label, and is the
     * channel handed to payListener on a pay click.
     */
    private OrderInit.PayChannel payChannel2;

    private PayActivityBase.PayCallback resultHandler;
    private PayChannelListener2 payListener;

    /**
     * Set on a pay click for non-deposit channels or through setNeedsRefresh; onResume clears it.
     */
    private boolean needsRefresh = false;

    private View startView;

    private View qrView;
    private ImageView qrImage;
    private ProgressBar qrProgress;
    /**
     * Channel whose id is sent to QrCodeTask; while null, loadQrCode returns at once and the QR
     * area keeps its laid-out state.
     */
    private OrderInit.PayChannel pendingChannel;

    private Button payButton;
    private Button disabledPayButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.netease_mpay__pay_fragment_pay_channel_nonqr2, container, false);
        qrView = v.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr);

        // Must run before loadQrCode, because the QR callback writes into qrImage and qrProgress.
        bindQrViews();
        loadQrCode(null, getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3));

        // Assigned before bindChannelInfo, which looks up the description view inside startView.
        startView = v.findViewById(R.id.netease_mpay__pay_fragment_pay_channel_nonqr_start);

        bindChannelInfo(v);
        // Runs after bindChannelInfo, which assigns the two button fields used here.
        updatePayButtons(payChannel2);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    public static PayChannelNonQR2Fragment newInstance(String orderId, AccountRecord accountStorage,
                                                 PayIntentData2 payParams,
                                                 OrderInit.PayChannel payChannel,
                                                 PayActivityBase.PayCallback resultHandler,
                                                 PayChannelListener2 payListener) {
        Logger2.debug("PayChannelNonQRFragment newInstance: " + payChannel);
        PayChannelNonQR2Fragment fragment = new PayChannelNonQR2Fragment();
        fragment.orderId = orderId;
        fragment.accountStorage = accountStorage;
        fragment.payParams = payParams;
        fragment.payChannel2 = payChannel;
        fragment.resultHandler = resultHandler;
        fragment.payListener = payListener;

        return fragment;
    }

    /**
     * Returns the fragment so it can be chained after newInstance; it has an effect only if called
     * before onCreateView starts the QR request.
     */
    public PayChannelNonQR2Fragment setPendingChannel(OrderInit.PayChannel channel) {
        pendingChannel = channel;
        return this;
    }
    private void bindQrViews() {
        qrImage = qrView.findViewById(R.id.netease_mpay__img_qr_code);
        qrProgress = qrView.findViewById(R.id.netease_mpay__progress_qr_code);
    }

    private void bindChannelInfo(final View v) {
        final ImageView icon = v.findViewById(R.id.netease_mpay__channel_icon);
        final TextView name = v.findViewById(R.id.netease_mpay__channel_name);

        // The icon is requested at twice the 16-unit dimension, e.g. 32 px when that dimension
        // resolves to 16 px.
        int size = 2 * getResources().getDimensionPixelSize(R.dimen.netease_mpay__ic_16);
        ImageRequest.loadInto(icon, payChannel2.iconUrl, size,
                payChannel2.getDefaultIcon());

        name.setText(payChannel2.name);

        final TextView description = startView.findViewById(R.id.netease_mpay__channel_description);
        String descriptionStr = payChannel2.description;
        // A null or empty description hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(descriptionStr)) {
            description.setVisibility(View.GONE);
        } else {
            description.setText(descriptionStr);
        }

        payButton = v.findViewById(R.id.netease_mpay__pay);
        disabledPayButton = v.findViewById(R.id.netease_mpay__pay_disabled);

        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Deposit channels leave the flag untouched; every click still forwards the
                // channel to the listener.
                if (!payChannel2.isDeposit()) {
                    needsRefresh = true;
                }

                payListener.onPayChannel(payChannel2);
            }
        }.toListener());

        // With the description hidden, both buttons get a bottom margin from a spacing resource,
        // the 26 one in landscape and the 36 one in portrait, so either button sits the same
        // whichever is visible.
        if (TextUtils.isEmpty(descriptionStr)) {
            int marginResId;
            if (ViewUtils.isLandscape(getContext())) {
                marginResId = R.dimen.netease_mpay__spacing_26;
            } else {
                marginResId = R.dimen.netease_mpay__spacing_36;
            }
            applyButtonMargin(payButton, marginResId);
            applyButtonMargin(disabledPayButton, marginResId);
        }
    }

    private void applyButtonMargin(Button button, int marginResId) {
        // The cast requires the button's parent to supply margin layout params; any other kind
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(marginResId);
        button.setLayoutParams(lp);
    }

    private void updatePayButtons(OrderInit.PayChannel channel) {
        // A null channel counts as available and gets the plain confirm label; deposit is checked
        // before one-step, so a channel that is both gets the prepay label.
        if (channel == null || channel.isAvailable()) {
            int strResId = R.string.netease_mpay__confirm_pay;
            String trackEvent = "pay";
            if (channel != null) {
                if (channel.isDeposit()) {
                    strResId = R.string.netease_mpay__goto_prepay;
                    trackEvent = "deposit";
                } else if (channel.isOneStepPay()) {
                    strResId = R.string.netease_mpay__one_step_pay;
                    trackEvent = "one_step_pay";
                }
            }

            payButton.setText(strResId);
            // The analytics tag follows the label chosen above: "pay", "deposit" or
            // "one_step_pay".
            AnalyticsTracker.getInstance().trackViewClick(payButton, trackEvent);
            payButton.setVisibility(View.VISIBLE);
            disabledPayButton.setVisibility(View.GONE);
        } else {
            payButton.setVisibility(View.GONE);
            disabledPayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * token is null on the first request and carries the value from the listener's onSuccess on
     * the follow-up; size is kept by the listener so both requests match.
     */
    private void loadQrCode(String token, int size) {
        if (pendingChannel == null) {
            return;
        }
        new QrCodeTask(getActivity(),
                payParams.getGameId(),
                payParams.getUserType(),
                accountStorage.token,
                payParams.orderId,
                pendingChannel.id,
                token,
                size,
                new PayChannelNonQr2Listener(this, size)).execute();
    }

    /**
     * Static accessors give the package's listener classes access to the fragment's private state.
     */
    public static PayChannelListener2 getPayListener(PayChannelNonQR2Fragment fragment) {
        return fragment.payListener;
    }

    public static PayActivityBase.PayCallback getResultHandler(PayChannelNonQR2Fragment fragment) {
        return fragment.resultHandler;
    }

    public static ProgressBar getQrProgress(PayChannelNonQR2Fragment fragment) {
        return fragment.qrProgress;
    }

    public static ImageView getQrImage(PayChannelNonQR2Fragment fragment) {
        return fragment.qrImage;
    }

    public static OrderInit.PayChannel getPayChannel(PayChannelNonQR2Fragment fragment) {
        return fragment.payChannel2;
    }

    public static OrderInit.PayChannel getPendingChannel(PayChannelNonQR2Fragment fragment) {
        return fragment.pendingChannel;
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setNeedsRefresh(PayChannelNonQR2Fragment fragment, boolean refresh) {
        fragment.needsRefresh = refresh;
        return refresh;
    }

    public static void requestQrCode(PayChannelNonQR2Fragment fragment, String token, int size) {
        fragment.loadQrCode(token, size);
    }
}
