/*
 * Base channel SDK that passes anti-addiction (AAS) requests from the extended-function channel to
 * the AASProxy singleton. extendFunc parses the JSON parameters and picks a handler by methodId,
 * ignoring case. A real-name check keeps its request in mCurrentCheckJson, so that onCheckResult
 * can either repeat the check or report a result code back through SdkMgr.ntExtendFunc. Role entry
 * rebuilds account data from the base64 UNISDK_LOGIN_JSON property, writes it into SdkMgr
 * properties, then reads those properties back to call roleEnter. The standard SdkBase lifecycle
 * overrides here are empty or return null.
 */
package com.netease.ntunisdk.netease;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.aas.AASProxy;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理AAS防沉迷相关扩展调用的渠道基类。
 */
public abstract class AasSdkBase extends SdkBase {
    private static final String ID = "UniSDK aas_netease";

    public AasSdkBase(Context context) {
        super(context);
        // Advertises the checkRealname feature as soon as the instance is constructed.
        setFeature("checkRealname", true);
    }

    /**
     * Pushes the current settings to the proxy before a check or a role entry. The automatic
     * timeout alert is disabled only when DISABLE_AUTO_TIMEOUT_ALERT equals 1; any other value,
     * including the default 0, keeps it on. The login channel is set only when it is non-empty, so
     * an empty channel leaves the proxy unchanged.
     */
    public static void applyAasConfig() {
        UniSdkUtils.d(ID, "disableAutoTimeoutAlert");
        int disableAutoTimeoutAlert = SdkMgr.getInst().getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0);
        AASProxy.getInstance().disableAutoTimeoutAlert(1 == disableAutoTimeoutAlert);

        String channel = SdkMgr.getInst().getChannel();
        UniSdkUtils.d(ID, "updateLoginChannel: " + channel);
        if (!TextUtils.isEmpty(channel)) {
            AASProxy.getInstance().setLoginChannel(channel);
        }
    }

    /**
     * optInt reads missing keys as 0. For example, {"xGravity":1} sends (1, 0, 0, 0) to the proxy.
     */
    public static void updateCountdownPosition(final JSONObject jsonObject) {
        UniSdkUtils.d(ID, "updateAasCountdownPosition");
        int xGravity = jsonObject.optInt("xGravity");
        int yGravity = jsonObject.optInt("yGravity");
        int xOffset = jsonObject.optInt("xOffset");
        int yOffset = jsonObject.optInt("yOffset");

        UniSdkUtils.d(ID, "updateAasCountdownPosition xGravity:" + xGravity + ",yGravity" + yGravity + ",xOffset" + xOffset + ",yOffset" + yOffset);

        AASProxy.getInstance().updateAasCountdownPosition(xGravity, yGravity, xOffset, yOffset);
    }

    /**
     * The last request given to checkRealnameWithSn. onCheckResult replays it on a retry and
     * clears it after reporting a code; null means no check is pending.
     */
    public JSONObject mCurrentCheckJson;

    /**
     * 判断是否应当使用AAS V3：假如JF_LOGIN_AAS_VERSION为"v3", 则使用AAS V3
     */
    public boolean useAasV3 = false;
    /**
     * Stores the request before calling the proxy so that a later onCheckResult can replay it.
     * Missing aid or hostId become 0 and missing strings become empty. username falls back to the
     * FULL_UIN property, and the platform key always comes from getPlatform rather than from the
     * JSON.
     */
    public void checkRealnameWithSn(final JSONObject jsonObject) {
        mCurrentCheckJson = jsonObject;
        int aid = jsonObject.optInt("aid");
        int hostId = jsonObject.optInt("hostId");
        String clientLoginSn = jsonObject.optString("clientLoginSn");
        String platformKey = getPlatform();
        String sdkUid = jsonObject.optString("sdkUid");
        String roleId = jsonObject.optString("roleId");
        String username = jsonObject.optString("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
        applyAasConfig();
        AASProxy.getInstance().checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platformKey, username);
    }

    @Override
    public void extendFunc(String paramsStr) {
        // The base class handles the call first. An unknown methodId then matches no branch and is
        // ignored, while malformed JSON is only logged.
        super.extendFunc(paramsStr);
        try {
            JSONObject jsonObject = new JSONObject(paramsStr);
            String methodId = jsonObject.optString("methodId");

            if("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
                checkRealnameWithSn(jsonObject);
            } else if ("disableAutoTimeoutAlert".equalsIgnoreCase(methodId)) {
                UniSdkUtils.d(ID, "disableAutoTimeoutAlert");
                // Applies only the timeout-alert half of applyAasConfig; the login channel is not
                // updated on this path.
                int disableAutoTimeoutAlert = SdkMgr.getInst().getPropInt("DISABLE_AUTO_TIMEOUT_ALERT", 0);
                AASProxy.getInstance().disableAutoTimeoutAlert(1 == disableAutoTimeoutAlert);
            } else if ("showAasTimeoutAlert".equalsIgnoreCase(methodId)) {
                // When JF_LOGIN_AAS_VERSION is not "v3", the request returns without calling the
                // proxy. The roleEnter and roleQuit branches below use the same gate.
                if (!checkUseAasV3()) {
                    return;
                }
                UniSdkUtils.d(ID, "showAasTimeoutAlert");
                AASProxy.getInstance().showAasTimeoutAlert();
            } else if("roleEnter".equalsIgnoreCase(methodId)) {
                if (!checkUseAasV3()) {
                    return;
                }
                enterRoleFromStoredLogin();
            } else if ("roleQuit".equalsIgnoreCase(methodId)) {
                if (!checkUseAasV3()) {
                    return;
                }
                UniSdkUtils.d(ID, "roleQuit");
                if (checkUseAasV3()) {
                    AASProxy.getInstance().roleQuit(6);
                }
            } else if ("updateAasCountdownPosition".equalsIgnoreCase(methodId)) {
                updateCountdownPosition(jsonObject);
            } else if ("queryAASLeftTime".equalsIgnoreCase(methodId)) {
                // Replies on the same channel with the left time added to the request object.
                queryLeftTime(jsonObject);
            }
        } catch (JSONException e) {
            StringBuildHelper.logJsonError(e, new StringBuilder("extendFunc JSONException:"), ID);
        }
    }
    
    @Override
    public void gameLoginSuccess() {
        UniSdkUtils.d(ID, "gameLoginSuccess");
        // After game login, role entry starts here only when the proxy reports a rollback;
        // otherwise the game has to send roleEnter itself.
        if(AASProxy.getInstance().isAasRollback()) {
            enterRoleFromStoredLogin();
        }
    }

    /**
     * 检查是否应当使用AAS V3, 并返回结果。<br>
     * 原理：检查JF_LOGIN_AAS_VERSION的值是否为"v3"
     * @return 是否应当使用AAS V3
     */
    public final boolean checkUseAasV3() {
        // The property is read again on every call, so a change at runtime takes effect on the
        // next request. A missing property defaults to "", and the match is case-sensitive, so
        // "V3" counts as false.
        useAasV3 = "v3".equals(SdkMgr.getInst().getPropStr("JF_LOGIN_AAS_VERSION", ""));
        UniSdkUtils.d(ID, "checkUseAASv3 = " + useAasV3);
        return useAasV3;
    }

    public final void queryLeftTime(JSONObject jsonObject) {
        // A null left time is sent as an empty string. The incoming object, including its
        // methodId, is sent back with a result field added, e.g.
        // {"methodId":"queryAASLeftTime","result":""}.
        String time = AASProxy.getInstance().queryAASLeftTime();
        try {
            if (null == time) {
                time = "";
            }
            UniSdkUtils.d(ID, "queryAASLeftTime:" + time);
            jsonObject.put("result", time);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            StringBuildHelper.logJsonError(e, new StringBuilder("queryAASLeftTime JSONException:"), ID);
        }
    }

    public final void enterRoleFromStoredLogin() {
        UniSdkUtils.d(ID, "roleEnter");
        
        // Steps run in order: the V3 gate, then the config push, then both stored properties must
        // be non-empty before any decoding happens.
        if (!checkUseAasV3()) {
            return;
        }
        
        applyAasConfig();
        
        // Read through this instance's getPropStr, while the account fields further down go
        // through SdkMgr.
        String clientLoginSn =  getPropStr("CLIENT_LOGIN_SN");
        if(TextUtils.isEmpty(clientLoginSn)) {
            UniSdkUtils.d(ID, "clientLoginSn empty，如果需要使用防沉迷，必须使用1.4.6或以上版本的母包");
            return;
        }
        
        String loginJsonB64 = getPropStr("UNISDK_LOGIN_JSON");
        if(TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(ID, "please setPropStr UNISDK_LOGIN_JSON");
            return;
        }
        
        UniSdkUtils.d(ID, "loginJsonB64 = " + loginJsonB64);
        
        try {
            // The property is base64-decoded as UTF-8. Any decode, parse or proxy failure lands in
            // the catch below, and roleEnter is then not called.
            String loginJsonStr = new String(Base64.decode(loginJsonB64, Base64.DEFAULT), "UTF-8");
            if(TextUtils.isEmpty(loginJsonStr)) {
                UniSdkUtils.d(ID, "loginJsonStr empty");
                return;
            }
            
            JSONObject loginJsonObj = new JSONObject(loginJsonStr);
            
            String aid = loginJsonObj.optString("aid");
            String sdkuid = loginJsonObj.optString("sdkuid");
            String username = loginJsonObj.optString("username");
            
            // Only non-empty fields overwrite the properties, so a field missing from the login
            // JSON keeps its earlier value.
            if(!TextUtils.isEmpty(aid)){
                SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
            }
            
            if(!TextUtils.isEmpty(sdkuid)) {
                SdkMgr.getInst().setPropStr("UIN", sdkuid);
            }
            
            if(!TextUtils.isEmpty(username)) {
                SdkMgr.getInst().setPropStr("FULL_UIN", username);
            }
           
            // Values are read back from SdkMgr rather than from the parsed JSON. roleId, hostId
            // and the platform key come only from stored properties, and the integer reads default
            // to 0 when absent.
            int p_aid = SdkMgr.getInst().getPropInt("USERINFO_AID", 0);
            String p_sdkuid = SdkMgr.getInst().getPropStr("UIN");
            String p_roleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
            int p_hostid = SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
            String p_platform_key = SdkMgr.getInst().getPropStr("PLATFORM_KEY");
            String p_username = SdkMgr.getInst().getPropStr("FULL_UIN");

            UniSdkUtils.d(ID, String.format(Locale.US, "roleEnter clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s", clientLoginSn, p_aid, p_sdkuid, p_roleid, p_hostid, p_username));
            AASProxy.getInstance().roleEnter(clientLoginSn, p_aid, p_sdkuid, p_roleid, p_hostid, p_platform_key, p_username);
        } catch (Exception e) {
            UniSdkUtils.d(ID, "roleEnter, parse UNISDK_LOGIN_JSON exception:" + e.getMessage());
        }
    }

    @Override
    public void ntExtendFunc(String paramsStr) {
        if (AASProxy.getInstance().isAasRollback()) {
            // On rollback, the channel_aas entry is removed from sdkInstMap before the base class
            // runs, so that call no longer finds it in the map. The error-level log fires only
            // when an entry was actually removed.
            SdkBase sdkBase = (SdkBase) sdkInstMap.remove("channel_aas");
            if (sdkBase != null) {
                UniSdkUtils.e(ID, "channel_aas removed");
            }
        }
        super.ntExtendFunc(paramsStr);
    }

    @Override
    public void ntGameLoginSuccess() {
        if (AASProxy.getInstance().isAasRollback()) {
            // Same rollback removal as ntExtendFunc, applied before the base login-success
            // handling.
            SdkBase sdkBase = (SdkBase) sdkInstMap.remove("channel_aas");
            if (sdkBase != null) {
                UniSdkUtils.e(ID, "channel_aas removed");
            }
        }
        super.ntGameLoginSuccess();
    }

    /**
     * 实名检查结果：aasSuccess为true时重新发起检查，否则把结果码回调给游戏。
     */
    public void onCheckResult(boolean channelSuccess, boolean aasSuccess) {
        UniSdkUtils.d(ID, "onCheckResult:" + channelSuccess + " " + aasSuccess);
        // A null request means no check is pending or its result was already reported, so late or
        // repeated results are dropped.
        if(mCurrentCheckJson == null) {
            UniSdkUtils.d(ID, "mCurrentCheckJson is null, onCheckResult ignore");
            return;
        }
        
        if(aasSuccess) {
            // The stored request is kept and replayed as it is, so the check is repeated with the
            // same parameters.
            checkRealnameWithSn(mCurrentCheckJson);
        } else {
            // channelSuccess true gives code 0 and false gives -1. The request is cleared before
            // reporting, so later results are ignored.
            int code = channelSuccess ? 0 : -1;
            mCurrentCheckJson = null;
            try {
                JSONObject sMsgData = new JSONObject();
                sMsgData.put("methodId", "checkRealnameWithSnCallback");
                JSONObject result = new JSONObject();
                result.put("code", code);
                sMsgData.put("result", result);
                UniSdkUtils.d(ID, "checkRealnameWithSnCallback:" + sMsgData.toString());
                // Sent through SdkMgr rather than extendFuncCall, e.g.
                // {"methodId":"checkRealnameWithSnCallback","result":{"code":-1}}.
                SdkMgr.getInst().ntExtendFunc(sMsgData.toString());
            } catch (Exception e) {
                UniSdkUtils.d(ID, "checkRealnameWithSnCallback exception:" + e.getMessage());
            }
        }
    }

    /**
     * The remaining SdkBase overrides do nothing or return null.
     */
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
    public void init(OnFinishInitListener onFinishInitListener) {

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

    @Override
    public void upLoadUserInfo() {

    }
}
