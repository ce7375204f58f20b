package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.aas.origin.AasCallback;
import com.netease.mpay.aas.origin.AdRecord;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.wigdet.AasDialog;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagColors;

/**
 * The SDK's own anti-addiction service: the origin AntiAddiction module, talking to the server at
 * DEFAULT_HOST unless updateAasMainHost names another. A role enters with the realname status last
 * given for its user. Results go to the callback set with setCallback.
 */
public class AasOriginImpl implements AasService {
    static final String DEFAULT_HOST = "https://aas.account.example";

    private static volatile AasCallback callback;

    private String realnameUid;
    private boolean realnameVerified;
    private int realnameVerifyStatus;

    public static void onApplicationCreate(Application application) {
        AntiAddiction.onApplicationCreate(application);
    }

    /**
     * The host's receiver of timeouts, left times, check results and logouts.
     */
    public static void setCallback(AasCallback aasCallback) {
        callback = aasCallback;
    }

    @Override
    public void checkRealnameStatus2(String productId, String userId, String sn) {
        AntiAddiction.getInstance().checkRealnameStatus(productId, userId);
    }

    @Override
    public void checkRealnameWithSn2(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                                     String platform, String username) {
        AntiAddiction.getInstance().checkRealnameWithSn(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disabled) {
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disabled);
    }

    @Override
    public void initMpayAAS(Activity activity, String productId, String channel, MpayConfig mpayConfig) {
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.init(activity, productId, null, channel, null, DEFAULT_HOST, null, new Forwarder());
        aas.setRealNameDialog(new RealNamePrompt());
    }

    @Override
    public String queryAASLeftTime2() {
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleEnter2(String clientLoginSn, int aid, String sdkUid, String roleId, int hostId,
                           String platform, String username) {
        AdRecord role = AdRecord.create(clientLoginSn, aid, sdkUid, roleId, hostId, platform, username);
        if (TextUtils.equals(sdkUid, realnameUid)) {
            role.withFlags(realnameVerified, realnameVerifyStatus);
        }
        AntiAddiction.getInstance().roleEnter(role);
    }

    @Override
    public void roleQuit2(int reason) {
        AntiAddiction.getInstance().roleQuit(reason);
    }

    @Override
    public void setAASStatus2(int aasStatus, int aasLeftTime, boolean autoAlert, String countdownMessage,
                              String invalidRealnameHeader, boolean floatEnabled) {
        AntiAddiction.getInstance().setAASMode(aasStatus, aasLeftTime, autoAlert, countdownMessage, invalidRealnameHeader, floatEnabled);
    }

    @Override
    public void setLoginChannel2(String channel) {
        AntiAddiction.getInstance().setLoginChannel(channel);
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String content) {
        NtSdkTagParser.applyToView(NtSdkTagParser.parse(content), TagColors.getColors(activity), textView);
    }

    @Override
    public void setUnRealnameText(String text, String forceText) {
        AntiAddiction.getInstance().setUnRealNameText(text, forceText);
    }

    @Override
    public boolean showAASDialog2(String title, String message, NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                  String confirmText, DialogInterface.OnClickListener confirmListener,
                                  String cancelText, DialogInterface.OnClickListener cancelListener) {
        return AntiAddiction.getInstance().showAASDialog(title, message, onSpanClickListener, confirmText,
                confirmListener, cancelText, cancelListener);
    }

    @Override
    public void showAasTimeoutAlert() {
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public void syncGameRoleStatusOnBind2(String sdkUid, boolean realnamed, int verifyStatus, String areaId,
                                          String role, boolean adult, int leftTime) {
        AntiAddiction.getInstance().syncRoleStatusOnBind(sdkUid, realnamed, verifyStatus, adult, role);
    }

    @Override
    public void updateAasClientLoginSn2(String clientLoginSn) {
        AntiAddiction.getInstance().updateAasClientLoginSn(clientLoginSn);
    }

    @Override
    public void updateAasCountdownPosition2(int xGravity, int yGravity, int xOffset, int yOffset) {
        AntiAddiction.getInstance().updateAasCountdownPosition(xGravity, yGravity, xOffset, yOffset);
    }

    @Override
    public void updateAasMainHost(String host) {
        AntiAddiction.getInstance().updateMainHost(host);
    }

    @Override
    public void updateRealnameStatus(String sdkUid, String platform, String username, boolean forceVerify,
                                     boolean finished, boolean verifiedAdult, boolean realnameAdult,
                                     int verifyStatus, int age) {
        realnameUid = sdkUid;
        realnameVerified = verifiedAdult;
        realnameVerifyStatus = verifyStatus;
        AntiAddiction.getInstance().updateRealnameStatus(sdkUid, platform, username, forceVerify, finished,
                verifiedAdult, realnameAdult, verifyStatus);
    }

    /**
     * Asks for realname verification; a forced prompt logs out when declined.
     */
    private static class RealNamePrompt implements AntiAddiction.RealNameDialog {
        @Override
        public boolean showRealName(boolean immediate, final boolean forceRealName, String tip) {
            Activity activity = AntiAddiction.getInstance().getGameActivity();
            if (AntiAddiction.ActivityUtils.isActivityGone(activity)) {
                return false;
            }
            final AasCallback aasCallback = AntiAddiction.getAasCallback(AntiAddiction.getInstance());
            AasDialog.createConfirm(activity,
                    ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip), tip,
                    ResourceUtils.getString(activity, R.string.netease_mpay__anti_addiction_verify),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            aasCallback.onRefillRealname(forceRealName, false);
                        }
                    },
                    ResourceUtils.getString(activity, forceRealName
                            ? R.string.netease_mpay__anti_addiction_quit : R.string.netease_mpay__anti_addiction_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (forceRealName) {
                                aasCallback.onLogout();
                            }
                        }
                    }).setCancelable(false).show();
            return true;
        }
    }

    private static class Forwarder implements AasCallback {
        @Override
        public void onAASLeftTime(boolean applied, long leftTimeSec) {
            if (callback != null) {
                callback.onAASLeftTime(applied, leftTimeSec);
            }
        }

        @Override
        public void onLogout() {
            if (callback != null) {
                callback.onLogout();
            }
        }

        @Override
        public void onCheckResult(boolean isVerifiedAdult, boolean isNeedVerify) {
            if (callback != null) {
                callback.onCheckResult(isVerifiedAdult, isNeedVerify);
            }
        }

        @Override
        public void onRefillRealname(boolean isForce, boolean isFromAdRecord) {
            if (callback != null) {
                callback.onRefillRealname(isForce, isFromAdRecord);
            }
        }

        @Override
        public void onRefreshRealname() {
            if (callback != null) {
                callback.onRefreshRealname();
            }
        }

        @Override
        public void onTimeOut() {
            if (callback != null) {
                callback.onTimeOut();
            }
        }

        @Override
        public void onError(int type, String msg) {
            if (callback != null) {
                callback.onError(type, msg);
            }
        }
    }
}
