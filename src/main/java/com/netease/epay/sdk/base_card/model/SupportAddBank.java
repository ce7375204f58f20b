/*
 * Models one bank offered for adding a card, with its card types, a proposed coupon, agreements to
 * show and, when quickPayId is set, a card already bound at that bank. The card pickers scan
 * bankCardList, and getNextCard also compares against the static payCard, which all instances
 * share and which must be set first to exclude the card in use. toJSONObject writes the bank-level
 * fields and lists back to JSON.
 */
package com.netease.epay.sdk.base_card.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportAddBank {

    public List<SupportBankCard> bankCardList;
    public SupportCouponInfo proposalCoupon;
    public ArrayList<SignAgreementInfo> showAgreementInfo;
    public String bankStyleId, bankId;
    public String bankName;
    public String helpAddress;
    public String iconUrl;
    public boolean maintain;

    public String cardNoTail;
    public String cardType;
    public String quickPayId;
    public String cardNo;
    public String mobilePhone;

    /**
     * Static, so one value serves every instance; getNextCard skips it by reference, not by equal
     * content.
     */
    public static SupportBankCard payCard;

    /**
     * Gives the first card flagged defaultSelect, else the first entry; null when the list is null
     * or empty.
     */
    public SupportBankCard getDefalutCard() {
        if (bankCardList == null || bankCardList.size() <= 0) {
            return null;
        }
        for (SupportBankCard card : bankCardList) {
            if (card.defaultSelect) {
                return card;
            }
        }
        return bankCardList.get(0);
    }

    public String getIconUrl() {
        if (iconUrl != null && iconUrl.startsWith("//")) {
            iconUrl = "https:" + iconUrl;
        }
        return iconUrl;
    }

    /**
     * Gives the first gate-signing card that is not the payCard object; null if none qualifies.
     */
    public SupportBankCard getNextCard() {
        if (bankCardList == null || bankCardList.size() <= 0) {
            return null;
        }
        for (SupportBankCard card : bankCardList) {
            if (card != payCard && card.supportGateSign) {
                return card;
            }
        }
        return null;
    }

    /**
     * Copies the bound-card fields into a new Card marked complete, without checking
     * isRecommendCard.
     */
    public Card getRecommendCard() {
        Card card = new Card();
        card.quickPayId = this.quickPayId;
        card.cardNoTail = this.cardNoTail;
        card.cardComplete = true;
        card.cardType = this.cardType;
        card.bankId = this.bankId;
        card.bankName = this.bankName;
        card.mobilePhone = this.mobilePhone;
        return card;
    }

    /**
     * Without a bound card, bankName is returned alone; with one, a bank name plus card type
     * longer than 10 chars is cut to its first 10 plus "...", then the tail follows in full-width
     * parentheses.
     */
    public String getRecommendCardName() {
        String recommendCardName = bankName;
        if (isRecommendCard()) {
            recommendCardName += Card.getCardDesFromCardType(cardType);
            if (recommendCardName.length() > 10) {
                String subCardName = recommendCardName.substring(0, 10);
                subCardName += "...";
                recommendCardName = subCardName;
            }
            recommendCardName += "（" + cardNoTail + "）";
        }
        return recommendCardName;
    }

    public boolean isRecommendCard() {
        return !TextUtils.isEmpty(quickPayId);
    }

    public boolean onlyOneCard() {
        if (bankCardList != null && bankCardList.size() == 1) {
            return true;
        }
        return false;
    }

    public boolean supportGateSign() {
        if (bankCardList == null || bankCardList.size() <= 0) {
            return false;
        }
        for (SupportBankCard card : bankCardList) {
            if (card.supportGateSign) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null lists are written as empty arrays and a null coupon is left out; bankId and the
     * bound-card fields are not written.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "bankStyleId", bankStyleId);
        LogicUtil.jsonPut(obj, "bankName", bankName);
        LogicUtil.jsonPut(obj, "iconUrl", iconUrl);

        LogicUtil.jsonPut(obj, "helpAddress", helpAddress);

        LogicUtil.jsonPut(obj, "maintain", maintain);
        if (proposalCoupon != null) {
            LogicUtil.jsonPut(obj, "proposalCoupon", proposalCoupon.toJSONObject());
        }
        JSONArray jArray = new JSONArray();
        for (int i = 0; showAgreementInfo != null && i < showAgreementInfo.size(); i++) {
            jArray.put(showAgreementInfo.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(obj, "showAgreementInfo", jArray);

        JSONArray array = new JSONArray();
        for (int i = 0; bankCardList != null && i < bankCardList.size(); i++) {
            array.put(bankCardList.get(i).toJSONObject());
        }
        LogicUtil.jsonPut(obj, "bankCardList", array);
        return obj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
