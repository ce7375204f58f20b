package com.netease.mpay.server.request;

import android.content.Context;

import com.netease.mpay.server.response.RealnameStatusResponse;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of status of an account (its deposit balance, its real-name state, a real-name
 * confirmation, or its related logins). The reply fields a kind leaves out stay null.
 */
public class StatusRequest extends BaseRequest {

    /** Which status is asked for. */
    public abstract static class StatusParams {
        final String type;

        StatusParams(String type) {
            this.type = type;
        }
    }

    public static class BalanceStatusParams extends StatusParams {
        public BalanceStatusParams() {
            super("balance");
        }
    }

    public static class ConfirmRealnameParams extends StatusParams {
        public ConfirmRealnameParams() {
            super("confirm_realname");
        }
    }

    public static class RealnameStatusParams extends StatusParams {
        public RealnameStatusParams() {
            super("realname");
        }
    }

    public static class RelatedLoginParams extends StatusParams {
        public RelatedLoginParams() {
            super("related_login");
        }
    }

    String gameId;
    String deviceId;
    String userId;
    String token;
    StatusParams params;

    public StatusRequest(String gameId, String deviceId, String userId, String token, StatusParams params) {
        super(0, "/api/users/status");
        this.gameId = gameId;
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.params = params;
    }

    @Override
    public ArrayList<NameValuePair> getParams(Context context) {
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("game_id", gameId));
        list.add(new NameValuePair("device_id", deviceId));
        list.add(new NameValuePair("user_id", userId));
        list.add(new NameValuePair("token", token));
        list.add(new NameValuePair("type", params.type));
        return list;
    }

    @Override
    public RealnameStatusResponse parseResponse(Context context, JSONObject response) throws JSONException {
        RealnameStatusResponse r = new RealnameStatusResponse();
        r.status = optInt(response, "status", 0);
        r.message = optString(response, "message", null);
        r.realnameVerified = response.has("realname_verified") ? response.getBoolean("realname_verified") : null;
        r.paymentAllowed = response.has("payment_allowed") ? response.getBoolean("payment_allowed") : null;
        r.ageLevel = response.has("age_level") ? response.getInt("age_level") : null;
        r.balance = response.has("balance") ? response.getInt("balance") : null;
        r.flagOne = response.has("flag_one") ? response.getBoolean("flag_one") : null;
        r.flagTwo = response.has("flag_two") ? response.getBoolean("flag_two") : null;
        r.flagThree = response.has("mobile_linked") ? response.getBoolean("mobile_linked") : null;
        r.countOne = response.has("count_one") ? response.getInt("count_one") : null;
        r.countTwo = response.has("count_two") ? response.getInt("count_two") : null;
        r.textValue = optString(response, "text_value", null);
        return r;
    }
}
