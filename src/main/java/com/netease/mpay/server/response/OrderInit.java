package com.netease.mpay.server.response;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An order as the checkstand opens it: the product, its price and the channels it may be paid with,
 * the channel the server preselects, the guides it asks for and the checkstand shown on leaving.
 */
public class OrderInit {
    public String productId;
    public String productName;
    public String productDes;
    public String price;
    public List<PayChannel> channels = new ArrayList<>();
    public String defaultChannelKey;
    public String lastChannelKey;
    public String fallbackChannelKey;
    public boolean showChannelIcons;
    /** How many channels a list shows before its "more" entry. */
    public int channelOptions;
    public String defaultResultInfo;
    public String defaultResultDetail;
    public CheckStand checkStand;
    private boolean alipayOneStep;
    private boolean epayOneStep;
    private boolean bridgeOrder;

    public OrderInit(JSONObject json) {
        productId = json.optString("product_id");
        productName = json.optString("product_name");
        productDes = json.optString("product_des");
        price = json.optString("price");
        JSONArray array = json.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject channel = array.optJSONObject(i);
            if (channel != null) {
                channels.add(new PayChannel(channel));
            }
        }
        defaultChannelKey = optString(json, "default_channel");
        lastChannelKey = optString(json, "last_channel");
        fallbackChannelKey = optString(json, "fallback_channel");
        showChannelIcons = json.optBoolean("show_channel_icons");
        channelOptions = json.optInt("shown_channel_count", 4);
        defaultResultInfo = optString(json, "default_result_info");
        defaultResultDetail = optString(json, "default_result_detail");
        JSONObject stand = json.optJSONObject("check_stand");
        checkStand = stand == null ? new CheckStand(new JSONObject()) : new CheckStand(stand);
        alipayOneStep = json.optBoolean("alipay_one_step");
        epayOneStep = json.optBoolean("epay_one_step");
        bridgeOrder = json.optBoolean("bridge");
    }

    static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public String getPrice() {
        return price;
    }

    /** A price in yuan as shown in a sentence: "6.00" reads "6", "6.50" reads "6.5"; text that is no number stays as it is. */
    public static String parsePrice(String price) {
        try {
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return price;
        }
    }

    /** A price as a result screen shows it: the currency sign, then the price as parsePrice reads it. */
    public static String formatPrice(Context context, String price) {
        return context.getString(R.string.netease_mpay__price_unit_rmb) + parsePrice(price);
    }

    /** A top-up amount as the checkstand shows it: the amount as parsePrice reads it, then the unit of the balance. */
    public static String formatAmount(Context context, String amount) {
        return parsePrice(amount) + context.getString(R.string.netease_mpay__price_unit_dian);
    }

    public PayChannel findChannel(String id) {
        return findChannel(channels, id);
    }

    /** The channel of the list with this id, or null. */
    public static PayChannel findChannel(List<PayChannel> channels, String id) {
        if (channels == null || id == null) {
            return null;
        }
        for (PayChannel channel : channels) {
            if (channel != null && id.equals(channel.id)) {
                return channel;
            }
        }
        return null;
    }

    /** Drops the channel that failed; true when it was offered. */
    public boolean removeChannel(String id) {
        PayChannel channel = findChannel(id);
        return channel != null && channels.remove(channel);
    }

    /** True when the order is paid through the cloud game's bridge instead of a channel of this device. */
    public boolean isBridgeOrder() {
        return bridgeOrder;
    }

    /** True when the server offers Alipay's one-step (password-free) payment with its guide. */
    public boolean isAlipayOneStepEnabled() {
        return alipayOneStep;
    }

    /** True when the server offers the wallet's one-step (password-free) payment with its guide. */
    public boolean isEpayOneStepEnabled() {
        return epayOneStep;
    }

    /** What the leaving checkstand offers: the hint the server set for it. */
    public static String getCheckStandParam(Context context, CheckStand stand) {
        return stand == null ? "" : stand.hint;
    }

    /** What the leaving checkstand offers without one of the server's: the selected channel's name. */
    public static String getChannelParam(Context context, PayChannel channel) {
        return channel == null || channel.name == null ? "" : channel.name;
    }

    /** One way to pay the order. */
    public static class PayChannel {
        public static final PayChannel EMPTY = new PayChannel();

        public String id;
        public String name;
        public String subtitle;
        public String iconUrl;
        public String description;
        public String errorMsg;
        public String resultInfo;
        public String resultDetail;
        public String hotTag;
        public String discountInfo;
        public boolean hasQrCodePay;
        public boolean hasSubMethods;
        private String price;
        private String discountPrice;
        private String bonusText;
        private String cashierType;
        private boolean available;
        private boolean oneStepPay;
        private boolean deposit;
        private boolean showAsCommonItem;
        private boolean webPay;
        private boolean designated;
        private final DetailGroup detailGroup = new DetailGroup();

        public PayChannel() {
        }

        public PayChannel(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            subtitle = optString(json, "subtitle");
            iconUrl = optString(json, "icon_url");
            description = optString(json, "description");
            errorMsg = optString(json, "error_msg");
            resultInfo = optString(json, "result_info");
            resultDetail = optString(json, "result_detail");
            hotTag = optString(json, "hot_tag");
            discountInfo = optString(json, "discount_info");
            hasQrCodePay = json.optBoolean("has_qrcode_pay");
            price = optString(json, "price");
            discountPrice = optString(json, "discount_price");
            bonusText = optString(json, "bonus_text");
            cashierType = optString(json, "cashier_type");
            available = json.optBoolean("available", true);
            oneStepPay = json.optBoolean("one_step");
            deposit = json.optBoolean("deposit");
            showAsCommonItem = json.optBoolean("show_as_common_item");
            webPay = json.optBoolean("web_pay");
            JSONArray methods = json.optJSONArray("methods");
            for (int i = 0; methods != null && i < methods.length(); i++) {
                JSONObject method = methods.optJSONObject(i);
                if (method != null) {
                    PayMethod payMethod = new PayMethod(method);
                    detailGroup.details.add(payMethod);
                    if (payMethod.isDefault()) {
                        detailGroup.index = detailGroup.details.size() - 1;
                    }
                }
            }
            hasSubMethods = !detailGroup.details.isEmpty();
        }

        public String getPrice() {
            return price;
        }

        /** The price after the channel's discount, or null without one. */
        public String getDiscountPrice() {
            return discountPrice;
        }

        public String getBonusText() {
            return bonusText;
        }

        public boolean isAvailable() {
            return available;
        }

        /** Paid password-free, without leaving the checkstand. */
        public boolean isOneStepPay() {
            return oneStepPay;
        }

        /** Paid from the account's deposited balance. */
        public boolean isDeposit() {
            return deposit;
        }

        /** A wallet channel the list shows as a plain row rather than with its methods. */
        public boolean showAsCommonItem() {
            return showAsCommonItem;
        }

        /** Paid in the channel's web page rather than through the SDK's own request. */
        public boolean isWebPay() {
            return webPay;
        }

        /** The cashier the server pays this channel through, handed to the channel's pay screen. */
        public String getCashierType() {
            return cashierType;
        }

        public int getDefaultIcon() {
            return R.drawable.netease_mpay__img_pay_channel_default;
        }

        /** The wallet's methods (balance, cards) and the one it preselects. */
        public DetailGroup getDetailGroup() {
            return detailGroup;
        }

        public PayMethod findMethod(String methodId) {
            for (PayMethod method : detailGroup.details) {
                if (TextUtils.equals(method.id, methodId)) {
                    return method;
                }
            }
            return null;
        }

        /** Marks the channel as the only one the game allows for this order. */
        public void markDesignated() {
            designated = true;
        }
    }

    /** The wallet channel paid with one chosen method of it. */
    public static class MockedEpayChannel extends PayChannel {
        public final PayMethod epayInfo;

        public MockedEpayChannel(PayMethod method) {
            this.epayInfo = method;
            this.id = "epay";
            this.name = method.name;
            this.iconUrl = method.iconUrl;
        }
    }

    /** A method of the wallet channel: its balance, a bound card or another way of it. */
    public static class PayMethod {
        public String id;
        public String name;
        public String iconUrl;
        public String payType;
        public boolean enabled = true;
        private String discountInfo;
        private String otherInfo;
        private boolean isDefault;
        private boolean mock;
        private boolean expandable;

        public PayMethod(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            iconUrl = optString(json, "icon_url");
            payType = optString(json, "pay_type");
            enabled = json.optBoolean("enabled", true);
            discountInfo = optString(json, "discount_info");
            otherInfo = optString(json, "other_info");
            isDefault = json.optBoolean("default");
            mock = json.optBoolean("mock");
            expandable = json.optBoolean("expandable");
        }

        public boolean isDefault() {
            return isDefault;
        }

        /** An entry that opens the wallet's own choice of method rather than paying with one. */
        public boolean isMock() {
            return mock;
        }

        /** An entry that unfolds the methods shown after it. */
        public boolean isExpandable() {
            return expandable;
        }

        public String getDiscountInfo() {
            return discountInfo;
        }

        public String getOtherInfo() {
            return otherInfo;
        }

        /** The page code analytics records a tap on the method under. */
        public String getTrackId() {
            return "epay_" + id;
        }

        public int getDefaultIcon() {
            return R.drawable.netease_mpay__img_pay_channel_default;
        }
    }

    /** The wallet's methods and the index of the preselected one (-1 for none). */
    public static class DetailGroup {
        public final List<PayMethod> details = new ArrayList<>();
        public int index = -1;
    }

    /** The checkstand the server asks for when the player leaves without paying. */
    public static class CheckStand {
        public String channelKey;
        public String hint;
        private final String callbackKey;
        private final String callbackPayload;

        public CheckStand(JSONObject json) {
            channelKey = optString(json, "channel");
            hint = json.optString("hint");
            callbackKey = json.optString("callback_key");
            callbackPayload = json.optString("callback_payload");
        }

        public boolean isAvailable() {
            return !TextUtils.isEmpty(channelKey);
        }

        public String getCallbackKey(Context context) {
            return callbackKey;
        }

        public String getCallbackPayload(Context context) {
            return callbackPayload;
        }
    }
}
