package com.netease.ntunisdk.base;

/**
 * What the game calls on the UniSDK (SdkMgr.getInst()). A listener's int argument says where it
 * is called: 1 on the main thread, any other value on the thread that has the result.
 */
public interface GamerInterface {
    String getPropStr(String key);

    String getPropStr(String key, String defValue);

    void setPropStr(String key, String value);

    int getPropInt(String key, int defValue);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    String getChannel();

    String getPlatform();

    String getAppChannel();

    String getPayChannelByPid(String pid);

    boolean hasLogin();

    void setLoginListener(OnLoginDoneListener listener, int callerThread);

    void setLogoutListener(OnLogoutDoneListener listener, int callerThread);

    void setOrderListener(OnOrderCheckListener listener, int callerThread);

    void setShareListener(OnShareListener listener, int callerThread);

    void setExtendFuncListener(OnExtendFuncListener listener, int callerThread);

    void ntInit(OnFinishInitListener listener);

    void ntLogin();

    void ntLogout();

    void ntCheckOrder(OrderInfo orderInfo);

    void ntExtendFunc(String json);

    /** Hands the channel the role set in the USERINFO_* props. */
    void ntUpLoadUserInfo();

    void ntShare(ShareInfo shareInfo);

    boolean ntHasPlatform(String platform);

    void ntCCStartService();

    void ntCCStopService();

    int getCCWindowState();

    int getCCPerformance();

    void handleOnPause();

    void handleOnResume();
}
