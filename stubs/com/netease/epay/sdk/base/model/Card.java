// Stand-in for the NetEase wallet (epay) SDK's bank card.
package com.netease.epay.sdk.base.model;

public class Card {
    public String quickPayId;
    public String cardNoTail;
    public boolean cardComplete;
    public String cardType;
    public String bankId;
    public String bankName;
    public String mobilePhone;

    /** "DEBIT" reads as a debit card, "CREDIT" as a credit card; any other type gives "". */
    public static String getCardDesFromCardType(String cardType) {
        if ("DEBIT".equals(cardType)) {
            return "储蓄卡";
        } else if ("CREDIT".equals(cardType)) {
            return "信用卡";
        }
        return "";
    }
}
