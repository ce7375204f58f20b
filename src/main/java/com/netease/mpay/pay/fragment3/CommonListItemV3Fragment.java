/*
 * Builds one expanded channel row for the landscape pay list: it inflates the row, decides whether
 * the channel can show a QR code, starts a QR request when it can, and fills in a description
 * text. createView drives everything: bindViews finds the QR views, resolveChannel turns the
 * channel into its QR counterpart, and bindChannel sets the text and the one-step logo.
 * startQrRequest runs a QrCodeTask whose QrCallback reports back through the package-private
 * getters and forwardQrRequest. Those callbacks share payChannel, params and the view fields, so
 * createView must run before any of them fires.
 */
package com.netease.mpay.pay.fragment3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.PayChannelUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.pay.PayContext;
import com.netease.mpay.pay.fragment3.data.ChannelStyle;
import com.netease.mpay.pay.fragment3.util.PayChannelUtil;
import com.netease.mpay.pay.listener.PayChannelListener3;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.pay.QrCodeTask;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

/**
 * 通用渠道列表项
 */
public class CommonListItemV3Fragment {

    /**
     * Inputs for create. Each field has a non-null default, and the field initializers run before
     * the constructor body, so the Activity constructor replaces the default activity.
     */
    public static class ItemParams {
        public ItemParams() {
        }
        public ItemParams(Activity activity) {
            this.activity = activity;
        }
        public Activity activity = new Activity();
        public ChannelStyle channelData = ChannelStyle.DEFAULT;
        public OrderInit.PayChannel payChannel = OrderInit.PayChannel.EMPTY;
        public PayChannelListener3 listener = PayChannelListener3.DEFAULT;
    }

    /**
     * True when the row's channel is a QR channel or has sub methods. It shows the QR area, and it
     * also lets describeChannel fall back to a generated label.
     */
    private boolean isAvailable;
    private TextView descriptionView;
    private ImageView oneStepLogoView;
    private View qrCodeLayout;
    private ImageView qrCodeImage;
    private ProgressBar qrCodeProgress;
    private TextView payDisabledView;
    private ItemParams params = new ItemParams();
    /**
     * The resolved QR channel. It stays EMPTY unless isAvailable is true, and its id goes to
     * QrCodeTask while the channel itself goes to listener.onPay.
     */
    private OrderInit.PayChannel payChannel = OrderInit.PayChannel.EMPTY;
    /**
     * Landscape configuration; it decides whether the one-step logo can show and whether the phone
     * padding is applied.
     */
    private boolean isTablet;
    private boolean oneStepPayShown;

    /**
     * Only stores params; no view exists until createView is called.
     */
    public static CommonListItemV3Fragment create(ItemParams params) {
        CommonListItemV3Fragment fragment = new CommonListItemV3Fragment();
        fragment.params = params;
        return fragment;
    }

    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Computed first because bindChannel reads it at the end of this method.
        isTablet = SdkFeatureChecker.isLandscapeConfig(getContext());
        View view = inflater.inflate(R.layout.netease_mpay__pay_v3_common_list_item_expanded, parent, false);
        // Must run before the visibility calls below, which use the QR view fields it assigns.
        bindViews(view);
        descriptionView = view.findViewById(R.id.netease_mpay__channel_description);
        oneStepLogoView = view.findViewById(R.id.netease_mpay__one_step_payment_logo);
        final OrderInit.PayChannel channel = this.params.payChannel;
        this.isAvailable = PayChannelUtils.isQrChannel(channel.id) || channel.hasSubMethods;
        // 二维码渠道或含子支付方式的渠道展示二维码
        qrCodeLayout.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
        if(isAvailable){
            // For a sub-method channel this looks up a different channel, so the QR request below
            // uses that channel's id, not the row's id.
            this.payChannel = resolveChannel(channel);
            // The QR counterpart is unavailable, so the spinner is swapped for the disabled text
            // and no request is started.
            if(!payChannel.isAvailable()){
                qrCodeProgress.setVisibility(View.GONE);
                payDisabledView.setVisibility(View.VISIBLE);
            }else {
                // The first request passes no QR code; QrCallback.onSuccess later calls back with
                // one.
                startQrRequest(null, getResources().getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_pay_size3));
            }
        }
        // Runs after isAvailable is set because describeChannel reads it.
        bindChannel(channel);
        return view;
    }

    private Resources getResources() {
        return params.activity.getResources();
    }

    private Context getContext() {
        return params.activity;
    }

    private void bindViews(View view) {
        qrCodeLayout = view.findViewById(R.id.netease_mpay__rl_qr_code);
        qrCodeImage = view.findViewById(R.id.netease_mpay__img_qr_code);
        qrCodeProgress = view.findViewById(R.id.netease_mpay__progress_qr_code);
        payDisabledView = view.findViewById(R.id.netease_mpay__pay_disabled);
    }

    /**
     * 渠道id转为对应的二维码渠道id
     */
    private static String toQrChannel(String channelId) {
        // Maps a base channel id to its QR id, e.g. "alipay" becomes "alipayqr". Any other id
        // yields an empty string, which resolveChannel still passes to getChannelOrDefault.
        switch (channelId) {
            case "weixinpay":
                return "weixinpayqr";
            case "alipay":
                return "alipayqr";
            case "douyinpay":
                return "douyinpayqr";
            default:
                return "";
        }
    }


    // 打开手机微信APP扫码支付
    private static String getChannelLabel(OrderInit.PayChannel channel) {
        // A base id and its QR id get the same label. An unknown id leaves the label empty, so the
        // result is just "open", "mobile app" and "scan pay" joined together.
        String label;
        String channelId = channel.id;
        switch (channelId){
            case "weixinpay":
            case "weixinpayqr":
                label = ResourceUtils.getString(R.string.netease_mpay__wechat);
                break;
            case "alipay":
            case "alipayqr":
                label = ResourceUtils.getString(R.string.netease_mpay__alipay);
                break;
            case "douyinpay":
            case "douyinpayqr":
                label = ResourceUtils.getString(R.string.netease_mpay__douyin);
                break;
            default:
                label = "";
                break;
        }
        return ResourceUtils.getString(R.string.netease_mpay__open)
                + label
                + ResourceUtils.getString(R.string.netease_mpay__mobile_app)
                + ResourceUtils.getString(R.string.netease_mpay__scan_pay);
    }

    /**
     * Alipay with sub methods gets a fixed tip when it has no description. Otherwise its
     * description ends with a full-width full stop (added if missing, so "desc" becomes "desc。")
     * followed by a second tip. Every other channel gets the generated label only when its
     * description is empty and isAvailable is true; otherwise it gets the raw description, which
     * may be empty.
     */
    private String describeChannel(OrderInit.PayChannel channel) {
        boolean emptyDesc = TextUtils.isEmpty(channel.description);
        // 支付宝特殊处理
        if ("alipay".equals(channel.id) && channel.hasSubMethods) {
            if(emptyDesc){
                return ResourceUtils.getString(R.string.netease_mpay__alipay_and_qr_v3_desc_tip);
            }else {
                String customDesc = !channel.description.endsWith("。") ? channel.description + "。" : channel.description;
                return StringBuildHelper.newBuilder(customDesc)
                        .append(ResourceUtils.getString(R.string.netease_mpay__alipay_and_qr_v3_desc_tip2))
                        .toString();
            }
        } else {
            return emptyDesc && isAvailable ? getChannelLabel(channel) : channel.description;
        }
    }

    /**
     * A QR channel is used as is. A channel with sub methods is swapped for its QR counterpart
     * from the PayContext singleton, e.g. "weixinpay" looks up "weixinpayqr". Anything else gives
     * EMPTY.
     */
    private OrderInit.PayChannel resolveChannel(OrderInit.PayChannel channel) {
        if (PayChannelUtils.isQrChannel(channel.id)) {
            return channel;
        }
        if (channel.hasSubMethods) {
            PayContext context = PayContext.getInstance();
            return context.getChannelOrDefault(toQrChannel(channel.id));
        }
        return OrderInit.PayChannel.EMPTY;
    }

    private void bindChannel(OrderInit.PayChannel channel) {
        // The logo shows only in landscape, only when the inflated layout contains the logo view,
        // and only for one-step channels.
        oneStepPayShown = isTablet && oneStepLogoView != null && channel.isOneStepPay();
        if(oneStepLogoView != null){
            oneStepLogoView.setVisibility(oneStepPayShown ? View.VISIBLE : View.GONE);
        }
        final String desc = describeChannel(channel);
        descriptionView.setText(desc);
        if(oneStepPayShown && oneStepLogoView != null){
            // Posted to run later on the UI thread. It uses a default tip when the description is
            // empty. It computes a space count from the logo's layout width and the description
            // view, then sets the text with that many spaces.
            oneStepLogoView.post(() -> {
                String descStr = TextUtils.isEmpty(desc) ? ResourceUtils.getString(R.string.netease_mpay__default_one_step_pay_v3_desc_tip) : desc;
                int spaceNum = PayChannelUtil.calcSpaceNum(getOneStepLogoView().getLayoutParams().width, getDescriptionView());
                StringBuildHelper.logStringInt("CommonListItemV3Fragment calcSpaceNum: ", spaceNum);
                PayChannelUtil.setLabelWithSpaces(spaceNum, descStr, getDescriptionView());
            });
        }
        // In portrait the description gets a fixed start padding; the other three paddings are
        // kept as they are.
        if(!isTablet){
            descriptionView.setPadding(getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_28), descriptionView.getPaddingTop()
                    , descriptionView.getPaddingEnd(), descriptionView.getPaddingBottom());
        }
    }

    /**
     * channelQrCode is null on the first request and on a retry, and holds the previous task's
     * result when QrCallback.onSuccess forwards it. It reads payChannel.id, so it is only valid
     * after resolveChannel.
     */
    private void startQrRequest(String channelQrCode, int qrCodeSize) {
        new QrCodeTask(getActivity(),
                params.channelData.name,
                params.channelData.hint,
                params.channelData.mode.token,
                params.channelData.label,
                payChannel.id,
                channelQrCode,
                qrCodeSize,
                new QrCallback(this, qrCodeSize)
        ).execute();
    }

    private Activity getActivity() {
        return params.activity;
    }

    /**
     * The following getters are package-private so QrCallback can update this row's views and read
     * its state.
     */
    ImageView getOneStepLogoView() {
        return oneStepLogoView;
    }

    TextView getDescriptionView() {
        return descriptionView;
    }

    ProgressBar getProgressBar() {
        return qrCodeProgress;
    }

    ImageView getQrCodeImage() {
        return qrCodeImage;
    }

    OrderInit.PayChannel getPayChannel() {
        return payChannel;
    }

    ItemParams getParams() {
        return params;
    }

    /**
     * Entry point for QrCallback and QrRetryCallback to start another QR request.
     */
    void forwardQrRequest(String channelQrCode, int qrCodeSize) {
        startQrRequest(channelQrCode, qrCodeSize);
    }

}
