/*
 * Implements AasService by passing each call to the AntiAddiction singleton after logging a debug
 * line. initMpayAAS registers a listener through which the SDK asks for native help. Request 1
 * fetches a scene token with TokenVerifyTask and returns it to the SDK callback, and request 2
 * opens a URL in WebLinksActivity as an OUT_LINK page. Some methods forward only part of their
 * arguments, and showAASDialog2 wraps the local span listener in the SDK's own type.
 * setNtSdkStringWithReplaceH22 works with the local tag parser rather than the SDK.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.aas.origin.wigdet.TagColors;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.AppleLoginTask.AppleLoginType;
import com.netease.mpay.task.TokenVerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.OnAASHandleExtraDataListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

import java.util.Map;

public class AasNewImpl implements AasService {
    /**
     * All seven values pass through in the same order; the names are this interface's, not the
     * ones the proxy uses.
     */
    @Override
    public void roleEnter2(String area, int areaId, String configString, String openUdid,
                           int age, String pkgName, String role) {
        Logger2.debug("AasNewImpl: roleEnter");
        AntiAddiction.getInstance().roleEnter(area, areaId, configString, openUdid, age, pkgName, role);
    }

    @Override
    public void updateAasClientLoginSn2(String sn) {
        Logger2.debug("AasNewImpl: updateAasClientLoginSn");
        AntiAddiction.getInstance().updateAasClientLoginSn(sn);
    }

    @Override
    public void initMpayAAS(final Activity activity, final String productId,
                            final String channel, final MpayConfig config) {
        Logger2.debug("AasNewImpl: initMpayAAS");
        // The listener captures activity, productId, channel and config, so later SDK requests use
        // the values from the call that registered it.
        AntiAddiction.getInstance().setOnAASHandleExtraDataListener(new OnAASHandleExtraDataListener() {
            @Override
            public void onHandleExtraDataAsync(int what, Map params, final NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // Only request 1 ever answers the callback; request 2 and unknown values return
                // without calling it.
                switch (what) {
                    // token request for a scene
                    case 1:
                        handleTokenVerifyRequest(params, callback);
                        break;
                    // open the given url in a web page
                    case 2: {
                        // A missing or empty url returns without launching; a non-string value in
                        // the map would throw ClassCastException on the cast.
                        String url = (String) params.get("url");
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        // loginType OUT_LINK lets WebLinkHandler.onCreate pass its checks, and
                        // unless the URL is in DirectLoadRegistry the page then runs an
                        // AppleLoginTask for it.
                        ActivityLauncher.launch(activity,
                                ActivityLauncher.ActivityName.WebLinksActivity,
                                new PageIntentData(new IntentData.CommonData(productId,
                                        channel, config), AppleLoginType.OUT_LINK)
                                        .setUrl(url), null, null);
                    }
                    break;
                    default:
                        return;
                }
            }

            private void handleTokenVerifyRequest(Map params,
                                                  final NtSdkTagParser.OnHandleExtraDataCallback callback) {
                // With no callback nothing is requested, since the result would have nowhere to
                // go.
                if (callback == null) {
                    return;
                }
                String behavior = (String) params.get("scene");
                // The scene value becomes the task's behavior; the task runs in the background and
                // a success returns ret.data to the SDK.
                new TokenVerifyTask(activity, productId, channel, behavior, new TaskCallback<AlipayOrderResponse>() {
                    @Override
                    public void onSuccess(AlipayOrderResponse ret) {
                        callback.onSuccess(ret.data);
                    }

                    @Override
                    public void onError(TaskCallback.TaskError errType, String errMsg) {
                        // Maps task errors to SDK failure codes: ERR_LOGOUT gives 1, ERR_RETRY
                        // gives 2, and any other error keeps 3.
                        int errorCode = 3;
                        switch (errType) {
                            case ERR_LOGOUT:
                                errorCode = 1;
                                break;
                            case ERR_RETRY:
                                errorCode = 2;
                                break;
                        }
                        callback.onFailure(errorCode, errMsg);
                    }
                })
                        .enableBackground()
                        .execute();
            }
        });
    }

    @Override
    public synchronized void showAasTimeoutAlert() {
        Logger2.debug("AasNewImpl: showAasTimeoutAlert");
        AntiAddiction.getInstance().showNoTimeLeftDialog();
    }

    @Override
    public String queryAASLeftTime2() {
        Logger2.debug("AasNewImpl: queryAASLeftTime");
        return AntiAddiction.getInstance().queryAASLeftTime();
    }

    @Override
    public void roleQuit2(int quitReason) {
        Logger2.debug("AasNewImpl: roleQuit");
        AntiAddiction.getInstance().roleQuit(quitReason);
    }

    @Override
    public void setLoginChannel2(String loginChannel) {
        Logger2.debug("AasNewImpl: setLoginChannel");
        AntiAddiction.getInstance().setLoginChannel(loginChannel);
    }

    @Override
    public void setAASStatus2(int aasStatus, int aasLeftTime, boolean isTimeoutAlert, String aasToast,
                              String idStr, boolean isCheckExtendInfo) {
        Logger2.debug("AasNewImpl: setAASStatus");
        // Only aasStatus reaches the SDK; left time, timeout-alert flag, toast, id and extend-info
        // switch are not passed on.
        AntiAddiction.getInstance().setAASStatus(aasStatus);
    }

    @Override
    public void checkRealnameStatus2(String productId, String channel, String accountToken) {
        Logger2.debug("AasNewImpl: checkRealnameStatus");
        AntiAddiction.getInstance().checkRealnameStatus(productId, channel, accountToken);
    }

    @Override
    public void updateRealnameStatus(String productId, String channel, String account, boolean accountHasVerifyInfo,
                                     boolean isAdult, boolean isVisitorAccount, boolean hasRealPeopleData,
                                     int realPeopleStatus, int age) {
        // Only logs; status updates that come from within mpay itself are not passed to the SDK.
        Logger2.debug("AasNewImpl: updateRealnameStatus, ignore for it's from inner mpay");
    }

    @Override
    public void syncGameRoleStatusOnBind2(String area, boolean eHalf, int isLive, String configString,
                                         String openUdid, boolean isNew, int age) {
        Logger2.debug("AasNewImpl: syncGameRoleStatusOnBind");
        // Forwards the first five values; isNew and age are not passed.
        AntiAddiction.getInstance().syncGameRoleStatusOnBind(area, eHalf, isLive, configString, openUdid);
    }

    @Override
    public void updateAasMainHost(String url) {
        Logger2.debug("AasNewImpl: updateAasMainHost");
        AntiAddiction.getInstance().updateMainHost(url);
    }

    @Override
    public void updateAasCountdownPosition2(int gravity, int topPadding, int leftPadding, int rightPadding) {
        Logger2.debug("AasNewImpl: updateAasCountdownPosition");
        // The values arrive in the proxy's top, left, width, height order and are forwarded by
        // position under these names.
        AntiAddiction.getInstance().updateAasCountdownPosition(gravity, topPadding, leftPadding, rightPadding);
    }

    @Override
    public void disableAutoTimeoutAlert(boolean disabled) {
        Logger2.debug("AasNewImpl: disableAutoTimeoutAlert");
        // Inverts the flag, so disabled true calls setAutoTimeoutAlert(false).
        AntiAddiction.getInstance().setAutoTimeoutAlert(!disabled);
    }

    @Override
    public void checkRealnameWithSn2(String productId, int channel, String accountId, String accountToken, int type, String statsReferrer,
                                    String extendInfo) {
        Logger2.debug("AasNewImpl: checkRealnameWithSn");
        AntiAddiction.getInstance().checkRealnameWithSn(productId, channel, accountId, accountToken, type, statsReferrer, extendInfo);
    }

    @Override
    public boolean showAASDialog2(String title, String stackTrace,
                                  final com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                  String positiveBtn, DialogInterface.OnClickListener positiveListener, String negativeBtn,
                                  DialogInterface.OnClickListener negativeListener) {
        // Returns false without showing anything when no span listener is given. Otherwise it
        // wraps the listener so each rules, realname and URS realname click is logged and passed
        // on, and returns the SDK's result.
        Logger2.debug("AasNewImpl: showAASDialog");
        if (onSpanClickListener == null) {
            return false;
        }
        return AntiAddiction.getInstance().showAASDialog(title, stackTrace, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onFFRulesClicked(String s) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onFFRulesClicked");
                onSpanClickListener.onFFRulesClicked(s);
            }

            @Override
            public void onRealnameClicked() {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onRealnameClicked");
                onSpanClickListener.onRealnameClicked();
            }

            @Override
            public void onUrsRealnameClicked(String s) {
                Logger2.debug("AasNewImpl: OnSpanClickListener: onUrsRealnameClicked");
                onSpanClickListener.onUrsRealnameClicked(s);
            }
        }, positiveBtn, positiveListener, negativeBtn, negativeListener);
    }

    /**
     * Static SDK setup that AASProxy.onApplicationCreate calls only when the SDK is present.
     */
    public static void onApplicationCreate(Application app) {
        AntiAddiction.onApplicationCreate(app);
    }

    @Override
    public void setUnRealnameText(String imei, String accountId) {
    }

    @Override
    public void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String htmlContent) {
        // Parses htmlContent with the local tag parser and applies it to textView with the
        // activity's tag colours; activity is used only for those colours.
        com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.applyToView(
                com.netease.mpay.aas.origin.wigdet.NtSdkTagParser.parse(htmlContent), TagColors.getColors(activity), textView);
    }
}
