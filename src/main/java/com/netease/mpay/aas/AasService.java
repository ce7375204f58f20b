package com.netease.mpay.aas;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

/**
 * One implementation of the anti-addiction service behind AASProxy.
 */
public interface AasService {
    void checkRealnameStatus2(String productId, String userId, String sn);

    void checkRealnameWithSn2(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                              String platform, String username);

    void disableAutoTimeoutAlert(boolean disabled);

    void initMpayAAS(Activity activity, String productId, String channel, MpayConfig mpayConfig);

    String queryAASLeftTime2();

    void roleEnter2(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                    String platform, String username);

    void roleQuit2(int reason);

    void setAASStatus2(int aasStatus, int aasLeftTime, boolean autoAlert, String countdownMessage,
                       String invalidRealnameHeader, boolean floatEnabled);

    void setLoginChannel2(String channel);

    void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String content);

    void setUnRealnameText(String text, String forceText);

    boolean showAASDialog2(String title, String message, NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                           String confirmText, DialogInterface.OnClickListener confirmListener,
                           String cancelText, DialogInterface.OnClickListener cancelListener);

    void showAasTimeoutAlert();

    void syncGameRoleStatusOnBind2(String sdkUid, boolean realnamed, int verifyStatus, String areaId,
                                   String role, boolean adult, int leftTime);

    void updateAasClientLoginSn2(String clientLoginSn);

    void updateAasCountdownPosition2(int xGravity, int yGravity, int xOffset, int yOffset);

    void updateAasMainHost(String host);

    void updateRealnameStatus(String sdkUid, String platform, String username, boolean forceVerify,
                              boolean finished, boolean verifiedAdult, boolean realnameAdult, int verifyStatus,
                              int age);
}
