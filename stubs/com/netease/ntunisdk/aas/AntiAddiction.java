// Stands in for the UniSDK's anti-addiction module, which this build does not ship: loading the
// class fails, so SdkFeatureChecker.hasAntiAddictionSdk() is false and AASProxy runs mpay's own
// (origin) implementation.
package com.netease.ntunisdk.aas;

import android.app.Application;
import android.content.DialogInterface;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

public class AntiAddiction {
    static {
        absent();
    }

    private static void absent() {
        throw new NoClassDefFoundError("com.netease.ntunisdk.aas.AntiAddiction is not part of this build");
    }

    public static AntiAddiction getInstance() {
        throw new NoClassDefFoundError();
    }

    public static void onApplicationCreate(Application app) {
    }

    public void roleEnter(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId, String platform,
                          String username) {
    }

    public void updateAasClientLoginSn(String sn) {
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener listener) {
    }

    public void showNoTimeLeftDialog() {
    }

    public String queryAASLeftTime() {
        return null;
    }

    public void roleQuit(int reason) {
    }

    public void setLoginChannel(String channel) {
    }

    public void setAASStatus(int status) {
    }

    public void checkRealnameStatus(String productId, String channel, String token) {
    }

    public void syncGameRoleStatusOnBind(String uid, boolean realnamed, int status, String areaId, String role) {
    }

    public void updateMainHost(String url) {
    }

    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
    }

    public void setAutoTimeoutAlert(boolean auto) {
    }

    public void checkRealnameWithSn(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                                    String platform, String username) {
    }

    public boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener listener,
                                 String positive, DialogInterface.OnClickListener positiveListener,
                                 String negative, DialogInterface.OnClickListener negativeListener) {
        return false;
    }
}
