package com.netease.ntunisdk.base;

/**
 * An order of a product: what the game asks for, and the check result the channel writes back
 * (status and reason).
 */
public class OrderInfo {
    private final String productId;
    private String productName;
    private String orderId;
    private int count = 1;
    private String orderDesc;
    private String orderCurrency;
    private String orderEtc;
    private int orderStatus;
    private String orderErrReason;
    private boolean isWebPayment;
    private String qrCodeParams;
    private String uid;
    private String aid;
    private String serverId;
    private String userName;
    private String jfExtInfo;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public boolean isWebPayment() {
        return isWebPayment;
    }

    public void setIsWebPayment(boolean isWebPayment) {
        this.isWebPayment = isWebPayment;
    }

    public void setQrCodeParams(String qrCodeParams) {
        this.qrCodeParams = qrCodeParams;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setJfExtInfo(String jfExtInfo) {
        this.jfExtInfo = jfExtInfo;
    }

    @Override
    public String toString() {
        return "pid=" + productId + " orderId=" + orderId + " count=" + count + " status=" + orderStatus
                + " reason=" + orderErrReason + (isWebPayment ? " web" : "");
    }
}
