/*
 * Abstract base for a web-pay channel that adds client logging, login hooks, pause tracking and
 * web-order index handling on top of AasSdkBase. init sets up the log agent and registers a
 * LoginDoneObserver, and the login, manager and pause/resume overrides keep the transaction and
 * pause state current. An index-query reply reaches handleIndexResponse through WgetIndexCallback
 * or IndexQueryCallback. That method checks the payload's MD5, decodes it into an OrderInfo,
 * registers an OrderCheckCallback and passes the order to ntCheckOrder. Each result ends in the
 * subclass's notifyOrderResult, either at once with order id "-1" and status 3, or later through
 * the check callback.
 */
package com.netease.ntunisdk.netease;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mcount.ClientLogAgent;
import com.netease.mpay.bridge.douyin.DataLinkHelper;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;
import com.netease.ntunisdk.netease.listener.PauseStateListener;
import com.netease.ntunisdk.utils.LoginDoneHandler;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NeteaseWebPaySdk extends AasSdkBase {
    /**
     * Set once in init; when it is false, logOrderEvent writes events without merging order
     * fields.
     */
    public boolean supportNewClientLog;
    /**
     * Starts true, so the sdk counts as paused until the first handleOnResume; volatile because
     * other threads may read it.
     */
    public volatile boolean mHasPaused = true;
    /**
     * Optional; when it is not null, it is told the new pause state after each pause or resume.
     */
    public volatile PauseStateListener pauseListener;
    /**
     * While true, genClientLoginSn keeps the current client login sn instead of generating a new
     * one.
     */
    public boolean isGuestBind = false;

    public NeteaseWebPaySdk(Context context) {
        super(context);
    }

    /**
     * Static accessor that lets CreateIndexCallback reach myCtx.
     */
    public static Context contextOf(NeteaseWebPaySdk sdk) {
        return sdk.myCtx;
    }

    /**
     * After the base handling and the role-login notice, stores the H5 checkstand decision in
     * property IS_CONFIG_H5_CHECKSTAND as "1" or "0", so later property reads need not repeat the
     * checks.
     */
    @Override
    public final void gameLoginSuccess() {
        super.gameLoginSuccess();

        DataLinkHelper.getInst().onRoleLogin();

        boolean isH5Checkstand = CheckstandUtils.isH5Checkstand();
        GamerInterface sm = SdkMgr.getInst();
        sm.setPropStr("IS_CONFIG_H5_CHECKSTAND", isH5Checkstand ? "1" : "0");
    }

    @Override
    public final void genClientLoginSn() {
        if (isGuestBind) {
            UniSdkUtils.d("UniSDK netease", "guest bind, not refresh client login sn");
        } else {
            UniSdkUtils.d("UniSDK netease", "super.genClientLoginSn()");
            super.genClientLoginSn();
        }
    }

    @Override
    public void handleOnPause() {
        super.handleOnPause();
        // The flag is set before the listener fires, so a listener that reads mHasPaused sees the
        // new value.
        mHasPaused = true;
        UniSdkUtils.d("UniSDK netease", "mHasPaused=" + mHasPaused);
        if (pauseListener != null) {
            pauseListener.onPauseStateChanged(true);
        }
    }

    @Override
    public void handleOnResume() {
        super.handleOnResume();
        mHasPaused = false;
        UniSdkUtils.d("UniSDK netease", "mHasPaused=" + mHasPaused);
        if (pauseListener != null) {
            pauseListener.onPauseStateChanged(false);
        }
    }

    @Override
    public boolean hasFeature(String key) {
        if ("FEATURE_HAS_REALNAME_DIALOG".equals(key)) {
            return NeteaseUtils.isNeteaseChannel();
        }
        return super.hasFeature(key);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        // Cached here because logOrderEvent reads this field on every event instead of asking
        // again.
        supportNewClientLog = NeteaseUtils.isSupportNewClientLog();
        ClientLogAgent.getInst().initMCount(myCtx, null);
        ClientLogAgent.getInst().startUniTransaction();

        // The login-done listener is replaced before the observer joins LoginDoneHandler's list.
        LoginDoneHandler.replaceLoginDoneListener();
        LoginDoneObserver loginDoneObserver = new LoginDoneObserver();
        LoginDoneHandler.loginDoneListeners.add(loginDoneObserver);
    }

    @Override
    public void ntExtendFunc(String params) {
        // Empty params are logged and dropped without reaching the base implementation.
        if (TextUtils.isEmpty(params)) {
            UniSdkUtils.d("UniSDK netease", "ntExtendFunc param empty!");
            return;
        }
        // A cheap substring test first: only strings that mention checkRealnameWithSn are parsed,
        // and all others go to the base unchanged.
        if (!params.contains("checkRealnameWithSn")) {
            super.ntExtendFunc(params);
            return;
        }
        try {
            JSONObject jsonParams = new JSONObject(params);
            String methodId = jsonParams.optString("methodId");
            // Example: {"methodId":"checkRealnameWithSn"} is forwarded with an added "platform"
            // value from getPlatform(). A string that only mentions the word elsewhere is
            // re-serialized without that key.
            if ("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
                jsonParams.put("platform", getPlatform());
            }
            params = jsonParams.toString();
        } catch (Exception e) {
            UniSdkUtils.d("UniSDK netease", "extendFunc Exception:" + e.getMessage());
        }
        super.ntExtendFunc(params);
    }

    @Override
    public void ntLogin() {
        // Every login opens a new log transaction and reinstalls the login-done listener before
        // the base login runs.
        ClientLogAgent.getInst().startUniTransaction();
        LoginDoneHandler.replaceLoginDoneListener();
        super.ntLogin();
    }

    @Override
    public void ntOpenManager() {
        ClientLogAgent.getInst().startUniTransaction();
        super.ntOpenManager();
    }

    /**
     * Turns args into a JSON object through objArgs2Map and does nothing without a context. When
     * the log agent is disabled, the event goes to the base saveClientLog without merged order
     * fields.
     */
    public final void logOrderEvent(OrderInfo orderInfo, Object[] args) {
        if (myCtx == null) {
            return;
        }
        Map<String, Object> paramsMap = NeteaseUtils.objArgs2Map(args);
        JSONObject json = new JSONObject(paramsMap);
        if (ClientLogAgent.getInst().isDisabled()) {
            // 网易数据通道不可用, 使用统一数据通道
            super.saveClientLog(orderInfo, json.toString());
            return;
        }
        // Order fields are merged only when there is an order and the new client-log format is
        // supported.
        if (orderInfo != null && supportNewClientLog) {
            ClientLogUtils.addOrderInfo2Json(orderInfo, json);
        }
        ClientLogAgent.getInst().saveClientLog(myCtx, json.toString());
    }

    @Override
    public void setJFSauth(String gameId, String client_sn, boolean is_login) {
        super.setJFSauth(gameId, client_sn, is_login);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    /**
     * CreateIndexCallback calls this on the UI thread after it has replaced the order id with the
     * created index.
     */
    public abstract void startPay(OrderInfo info);

    /**
     * CreateIndexCallback calls this with the order status already set to 3.
     */
    public abstract void onOrderFailed(OrderInfo info);

    /**
     * Receives every result of handleIndexResponse: the query's orderId and expectedMd5, plus
     * either a failure order with id "-1" and status 3 or the checked order from
     * OrderCheckCallback.
     */
    public abstract void notifyOrderResult(String index, String storeIndex, OrderInfo info);

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * Feeds a download-style index reply into handleIndexResponse, carrying the order id and
     * expected MD5 captured when the query started.
     */
    public final class WgetIndexCallback implements WgetDoneCallback {
        public final String orderId;
        public final String expectedMd5;

        public WgetIndexCallback(String orderId, String expectedMd5) {
            this.orderId = orderId;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        public final void ProcessResult(String resStr) {
            handleIndexResponse(NeteaseWebPaySdk.this, orderId, expectedMd5, resStr);
        }
    }

    /**
     * Same role as WgetIndexCallback for the HTTP callback interface; errorStr is ignored and the
     * method returns false.
     */
    public final class IndexQueryCallback implements HTTPCallback {
        public final String orderId;
        public final String expectedMd5;

        public IndexQueryCallback(String orderId, String expectedMd5) {
            this.orderId = orderId;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        public final boolean processResult(String resStr, String errorStr) {
            handleIndexResponse(NeteaseWebPaySdk.this, orderId, expectedMd5, resStr);
            return false;
        }
    }

    /**
     * Empty reply, a code other than 200, an MD5 mismatch, bad JSON or a bad number, and an
     * encoding error each notify a failure order. Only a payload that passes verification reaches
     * ntCheckOrder.
     */
    public static void handleIndexResponse(NeteaseWebPaySdk sdk, String orderId, String expectedMd5, String resStr) {
        UniSdkUtils.d("UniSDK netease", "queryIndexUrl res:" + resStr);
        if (TextUtils.isEmpty(resStr)) {
            UniSdkUtils.d("UniSDK netease", "获取index失败");
            OrderInfo orderResult2 = new OrderInfo("-1");
            orderResult2.setOrderStatus(3);
            orderResult2.setOrderErrReason("获取index失败");
            orderResult2.setIsWebPayment(true);
            sdk.notifyOrderResult(orderId, expectedMd5, orderResult2);
            return;
        }
        try {
            JSONObject resJson = new JSONObject(resStr);
            int code = resJson.optInt("code");
            if (200 == code) {
                String data = resJson.optString("data", "");
                // The MD5 is computed over the bytes of the still-encoded data string and compared
                // case-insensitively, so verification happens before any Base64 decoding.
                if (NeteaseUtils.stringMD5(data.getBytes()).equalsIgnoreCase(expectedMd5)) {
                    String plainStr = new String(Base64.decode(data, 0), "UTF-8");
                    UniSdkUtils.d("UniSDK netease", "queryIndexUrl data:" + plainStr);
                    JSONObject dataJson = new JSONObject(plainStr);
                    String uid = dataJson.optString("uid");
                    UniSdkUtils.d("UniSDK netease", "web uid:" + uid + ", mobile uid:" + SdkMgr.getInst().getPropStr("UIN"));
                    ((SdkBase) SdkMgr.getInst()).setWebOrderByCodeScannerListener(sdk.new OrderCheckCallback(orderId, expectedMd5), 1);
                    String productCount = dataJson.optString("count");
                    String serverId = dataJson.optString("serverid");
                    String userName = dataJson.optString("roleid");
                    String productId = dataJson.optString("pid");
                    String roleName = dataJson.optString("rolename");
                    String vipLevel = dataJson.optString("vip_level");
                    String roleGrade = dataJson.optString("rolelv");
                    String aid = dataJson.optString("aid");
                    UniSdkUtils.d("UniSDK netease", "aid:" + aid);
                    String neteasePrivateParam = dataJson.optString("privateparam");
                    // Defaults that stay in place when privateparam is empty, is not Base64, or
                    // lacks a key.
                    String mPropExtInfo = "1";
                    String mQueryHostName = "0";
                    String mQueryLeftMoney = "0";
                    String mQueryOrgName = "0";
                    if (!TextUtils.isEmpty(neteasePrivateParam) && StrUtil.isBase64(neteasePrivateParam)) {
                        // privateparam 为 base64 编码的 key=value&key=value 串
                        String infoStr = new String(Base64.decode(neteasePrivateParam, 0), "UTF-8");
                        UniSdkUtils.d("UniSDK netease", "privateparam:" + infoStr);
                        String[] keysArr = infoStr.split("&");
                        for (String keyValue : keysArr) {
                            // Example: "hostname=s1&left_money=20&x" sets the host name to s1 and
                            // the balance to 20. "x" has no "=" and is skipped, and unknown keys
                            // are ignored.
                            String[] keys = keyValue.split("=");
                            if (keys.length > 1) {
                                if ("hostname".equals(keys[0])) {
                                    mQueryHostName = keys[1];
                                } else if ("by_unisdk".equals(keys[0])) {
                                    mPropExtInfo = keys[1];
                                } else if ("left_money".equals(keys[0])) {
                                    mQueryLeftMoney = keys[1];
                                } else if ("org_name".equals(keys[0])) {
                                    mQueryOrgName = keys[1];
                                }
                            }
                        }
                    }
                    // Stored in its raw Base64 form, even when decoding was skipped.
                    SdkMgr.getInst().setPropStr("UNISDK_SERVER_PRIVATEPARAM", neteasePrivateParam);
                    SdkMgr.getInst().setPropStr("SOURCE_APP_CHANNEL", dataJson.optString("source_app_channel"));
                    SdkMgr.getInst().setPropStr("SOURCE_PLATFORM", dataJson.optString("source_platform"));
                    // Built from the full decoded payload with the USERINFO_* keys laid over it,
                    // so every payload field also reaches the QR code params.
                    JSONObject curOrderJo = new JSONObject(plainStr);
                    curOrderJo.put("UIN", uid);
                    curOrderJo.put("USERINFO_HOSTID", serverId);
                    curOrderJo.put("USERINFO_HOSTNAME", mQueryHostName);
                    curOrderJo.put("USERINFO_BALANCE", mQueryLeftMoney);
                    curOrderJo.put("USERINFO_ORG", mQueryOrgName);
                    curOrderJo.put("USERINFO_UID", userName);
                    curOrderJo.put("USERINFO_NAME", roleName);
                    curOrderJo.put("USERINFO_VIP", vipLevel);
                    curOrderJo.put("USERINFO_GRADE", roleGrade);
                    try {
                        // A non-numeric or empty aid only leaves out USERINFO_AID; the order still
                        // goes on, with aid set as a string.
                        int aidInt = Integer.parseInt(aid);
                        curOrderJo.put("USERINFO_AID", aidInt);
                    } catch (NumberFormatException e) {
                        UniSdkUtils.e("UniSDK netease", "aid parseInt exception");
                    }
                    curOrderJo.put("GAME_UID", "");
                    curOrderJo.put("UNISDK_EXT_INFO", mPropExtInfo);
                    OrderInfo order = new OrderInfo(productId);
                    // A missing or non-numeric count throws NumberFormatException, and the outer
                    // catch turns it into the JSON-parse failure result.
                    order.setCount(Integer.parseInt(productCount));
                    order.setOrderDesc(order.getProductName());
                    String param = SdkMgr.getInst().getPropStr("currency");
                    // When the currency property is empty, the fixed default is used.
                    order.setOrderCurrency(TextUtils.isEmpty(param) ? "仙玉" : SdkMgr.getInst().getPropStr("currency"));
                    order.setIsWebPayment(true);
                    order.setQrCodeParams(curOrderJo.toString());
                    order.setUid(uid);
                    order.setAid(aid);
                    order.setServerId(serverId);
                    order.setUserName(userName);
                    order.setJfExtInfo(neteasePrivateParam);
                    SdkMgr.getInst().ntCheckOrder(order);
                    return;
                }
                UniSdkUtils.d("UniSDK netease", "index校验不通过");
                OrderInfo orderResult = new OrderInfo("-1");
                orderResult.setOrderStatus(3);
                orderResult.setOrderErrReason("index校验不通过");
                orderResult.setIsWebPayment(true);
                sdk.notifyOrderResult(orderId, expectedMd5, orderResult);
                return;
            }
            // Code other than 200: the reply's "err" text becomes the failure reason, or an empty
            // string when it is absent.
            OrderInfo orderResult3 = new OrderInfo("-1");
            orderResult3.setOrderStatus(3);
            String errMsg = resJson.optString("err");
            orderResult3.setOrderErrReason(errMsg);
            orderResult3.setIsWebPayment(true);
            sdk.notifyOrderResult(orderId, expectedMd5, orderResult3);
            UniSdkUtils.d("UniSDK netease", "err:" + errMsg);
        } catch (JSONException | NumberFormatException e2) {
            e2.printStackTrace();
            String result2 = "数据json解析错误";
            UniSdkUtils.d("UniSDK netease", result2);
            OrderInfo orderResult4 = new OrderInfo("-1");
            orderResult4.setOrderStatus(3);
            orderResult4.setOrderErrReason(result2);
            orderResult4.setIsWebPayment(true);
            sdk.notifyOrderResult(orderId, expectedMd5, orderResult4);
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
            String result3 = "数据编码错误";
            UniSdkUtils.d("UniSDK netease", result3);
            OrderInfo orderResult5 = new OrderInfo("-1");
            orderResult5.setOrderStatus(3);
            orderResult5.setOrderErrReason(result3);
            orderResult5.setIsWebPayment(true);
            sdk.notifyOrderResult(orderId, expectedMd5, orderResult5);
        }
    }

    /**
     * Created in handleIndexResponse to carry the query's order id and expected MD5 until the
     * order check finishes.
     */
    public final class OrderCheckCallback implements OnOrderCheckListener {
        public final String orderId;
        public final String expectedMd5;

        public OrderCheckCallback(String orderId, String expectedMd5) {
            this.orderId = orderId;
            this.expectedMd5 = expectedMd5;
        }

        @Override
        public final void orderCheckDone(OrderInfo orderInfo) {
            // Forwards the checked order itself, together with the ids captured when the index was
            // queried.
            notifyOrderResult(this.orderId, this.expectedMd5, orderInfo);
        }

        @Override
        public final void orderConsumeDone(OrderInfo orderInfo) {
        }
    }
}
