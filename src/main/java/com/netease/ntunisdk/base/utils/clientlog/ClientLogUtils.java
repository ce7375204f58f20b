package com.netease.ntunisdk.base.utils.clientlog;

import com.netease.ntunisdk.base.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client log helpers.
 */
public final class ClientLogUtils {
    private ClientLogUtils() {
    }

    /** Adds the order's product, id, count and check status to a client log entry. */
    public static void addOrderInfo2Json(OrderInfo orderInfo, JSONObject json) {
        try {
            json.put("productId", orderInfo.getProductId());
            json.putOpt("orderId", orderInfo.getOrderId());
            json.put("count", orderInfo.getCount());
            json.put("orderStatus", orderInfo.getOrderStatus());
            json.putOpt("errReason", orderInfo.getOrderErrReason());
        } catch (JSONException e) {
            // the keys are fixed and the values plain, so put does not fail
        }
    }
}
