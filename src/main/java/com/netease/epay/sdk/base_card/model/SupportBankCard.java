package com.netease.epay.sdk.base_card.model;

import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

/** A bank card offered when a card is added: whether it is preselected and whether it signs through the bank's gate. */
public class SupportBankCard {

    public boolean defaultSelect;
    public boolean supportGateSign;

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "defaultSelect", defaultSelect);
        LogicUtil.jsonPut(obj, "supportGateSign", supportGateSign);
        return obj;
    }
}
