/*
 * Holds process-wide login and payment session state behind a lazily created singleton. init
 * stores the activity, app id, channel and config, and builds the account storage that
 * checkstand-config reads depend on, so init must run before getApplicationContext or
 * getCheckstandConfig. A scene integer records which flow is active: private setters log and
 * overwrite it, and the query methods compare against it. Login outcome data lives in a lazily
 * allocated LoginData that setLastLogin fills, callbackLoginFailed reports and reset clears, along
 * with the scene and the API-login flag.
 */
package com.netease.mpay.runtime;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.AuthenticationCallback.LoginData;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.bridge.MPayBridge;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.widget.AlipayInstallChecker;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;
import com.netease.ntunisdk.ngplugin.common.StringConcatHelper;

public class SdkContext {
    /**
     * Scene codes stored in currentScene. Role-bind login and login-by-uid use 11 and 12, so the
     * values are not contiguous and SceneNames maps each one explicitly.
     */
    private static final int SceneNone = 0;
    private static final int SceneLogin = 1;
    private static final int ScenePay = 2;
    private static final int SceneUserCenter = 3;
    private static final int SceneGuestBind = 4;
    private static final int SceneRoleBindLogin = 11;
    private static final int SceneLoginByUid = 12;

    public static abstract class SceneNames {
        /**
         * Maps a scene code to its log label. Any code outside the seven constants, for example 5,
         * yields an empty string rather than throwing.
         */
        public static String getSceneName(int scene) {
            switch (scene) {
                case SceneLogin:
                    return "LOGIN";
                case ScenePay:
                    return "PAY";
                case SceneUserCenter:
                    return "USER_CENTER";
                case SceneGuestBind:
                    return "GUEST_BIND";
                case SceneLoginByUid:
                    return "LOGIN_BY_UID";
                case SceneRoleBindLogin:
                    return "ROLE_BIND_LOGIN";
                case SceneNone:
                    return "NONE";
                default:
                    return "";
            }
        }
    }

    private static volatile SdkContext instance;

    /**
     * Double-checked locking: the volatile field makes the instance written inside the
     * synchronized block visible to threads that take the unlocked fast path.
     */
    public static SdkContext getInstance() {
        if (null == instance) {
            synchronized (SdkContext.class) {
                if (null == instance) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /**
     * Only one scene is active at a time. Each setter replaces the previous value without checking
     * what it was.
     */
    private int currentScene = SceneNone;

    private void setSceneNone() {
        setCurrentScene(SceneNone);
    }

    private Activity activity;
    private MpayConfig config;
    private String appId;
    private String channel;
    private AccountStorage storage;
    private LoginData loginData;
    private volatile boolean apiLoginState;
    private volatile boolean directLogin;

    private SdkContext() {
    }

    public void init(Activity activity, String appId, String channel, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.config = config;
        // Storage is keyed by appId, so calling init again with another id replaces the storage
        // that getCheckstandConfig reads.
        this.storage = new AccountStorage(activity, appId);
    }

    public void setDirectLogin(boolean isDirectLogin) {
        Logger2.log("SdkContext: setDirectLogin: " + isDirectLogin);
        directLogin = isDirectLogin;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public UserConfig2 getCheckstandConfig() {
        return storage.getGameStorage().getConfig();
    }

    public String getAppId() {
        return appId;
    }

    public int getLastLoginType() {
        // Copies the field to a local so the null check and the read use the same object even if
        // reset clears the field in between. Returns 0 when no login has been recorded.
        LoginData loginData = this.loginData;
        return null == loginData ? 0 : loginData.lastLoginType;
    }

    public boolean isApiLoginState() {
        return apiLoginState;
    }

    public boolean isDirectLogin() {
        return directLogin;
    }

    public boolean isLoginByUid() {
        return SceneLoginByUid == currentScene;
    }

    public boolean isLoginScene() {
        // Role-bind login counts as a login scene, so this is true for codes 1 and 11 but false
        // for login-by-uid (12).
        int currentScene = this.currentScene;
        return SceneLogin == currentScene || SceneRoleBindLogin == currentScene;
    }

    public boolean isRoleBindLogin() {
        return SceneRoleBindLogin == currentScene;
    }

    public void resetScene() {
        setSceneNone();
    }

    public void setLoginByUidScene() {
        setCurrentScene(SceneLoginByUid);
    }

    /**
     * Same effect as resetScene; both return to SceneNone.
     */
    public void finishScene() {
        setSceneNone();
    }

    public void setRoleBindScene() {
        setCurrentScene(SceneRoleBindLogin);
    }

    public void setLoginScene() {
        setCurrentScene(SceneLogin);
    }

    /**
     * Returns "1" or "0" for each recognised flag name, and an empty string for a null, empty or
     * unknown name. For example, "isHmCheckstandOpen" yields "1" when the stored hmCheckstandFlag
     * counts as open. The three config-based cases read storage, so init must have run first.
     */
    public String getCheckstandFlag(String flagName) {
        String value = "";
        if (TextUtils.isEmpty(flagName)) return value;
        switch (flagName) {
            case "isSupportNCGPay":
                boolean supportNCGPay = MPayBridge.getInstance().isSupportNCGPay();
                value = supportNCGPay ? "1" : "0";
                break;
            case "isIosCheckstandOpen":
                boolean iosCheckstand = CheckstandFlags.HmCheckstand.isOpen(getCheckstandConfig().iosCheckstandFlag);
                value = iosCheckstand ? "1" : "0";
                break;
            case "isHmCheckstandOpen":
                boolean hmCheckstand = CheckstandFlags.HmCheckstand.isOpen(getCheckstandConfig().hmCheckstandFlag);
                value = hmCheckstand ? "1" : "0";
                break;
            case "isMuMuDevice":
                boolean isMuMuDevice = AlipayInstallChecker.isInstalled();
                value = isMuMuDevice ? "1" : "0";
                break;
            case "isConfigH5Checkstand":
                boolean h5Checkstand = CheckstandFlags.H5Checkstand.isConfigured(getCheckstandConfig().h5CheckstandFlag);
                value = h5Checkstand ? "1" : "0";
                break;
        }
        return value;
    }

    public void setLastLogin(int lastLoginType, boolean isTokenLogin) {
        Logger2.log("SdkContext: lastLoginType: " + lastLoginType + ", " + LoginTypeNames.getName(lastLoginType) + ", " + isTokenLogin);
        // Reuses an existing LoginData, so any other fields it holds are kept. Only the type and
        // the token flag are overwritten.
        if (null == loginData) {
            loginData = new LoginData();
        }
        LoginData loginData = this.loginData;
        loginData.lastLoginType = lastLoginType;
        loginData.isTokenLogin = isTokenLogin;
    }

    public void callbackLoginFailed(AuthenticationCallback callback) {
        Logger2.log("SdkContext: Enter tryCallbackLoginFailed");
        // loginData is read before the null-callback check; with no callback, nothing is reported.
        LoginData loginData = this.loginData;
        if (null == callback)
            return;
        // 1: login failed with known login data, 2: user cancelled
        int opCode = null != loginData ? 1 : 2;
        // With no recorded login data the failure is reported as a cancel. Otherwise the message
        // is "Login failed: " followed by the name of the last login type.
        String opMessage = null == loginData ? "User cancelled"
                : StringConcatHelper.concatPair("Login failed: ", LoginTypeNames.getName(loginData.lastLoginType));
        callback.onLoginFailed(opCode, opMessage, loginData);
    }

    public void setApiLoginState(boolean state) {
        Logger2.log("SdkContext: setApiLoginState: " + state);
        apiLoginState = state;
    }

    /**
     * Clears the scene, the API-login flag and the login data, but leaves directLogin, the init
     * values and the storage as they are.
     */
    public void reset() {
        setSceneNone();
        setApiLoginState(false);
        loginData = null;
    }

    private void setCurrentScene(int scene) {
        // Logs the code together with its label before storing it.
        Logger2.log(StringBuildHelper.newBuilderWithInt("SdkContext: setCurrentScene: ", scene, " ").append(SceneNames.getSceneName(scene)).toString());
        currentScene = scene;
    }
}
