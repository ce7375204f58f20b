/*
 * Singleton front for the anti-addiction service that forwards each call to one AasService. At
 * construction it picks AasNewImpl when the anti-addiction SDK is present and the AasOriginImpl
 * fallback otherwise. setAasRollback can later switch to the fallback for good, and isAasRollback
 * reports that switch. Setup calls also reach the fallback while another service is active, so a
 * switch keeps that state; every other call goes only to the active service. The static
 * onApplicationCreate initialises AasOriginImpl every time and AasNewImpl only when its SDK is
 * present.
 */
package com.netease.mpay.aas;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;

public class AASProxy {

    /**
     * Created once as an AasOriginImpl; it is the rollback target and the mirror for setup calls.
     */
    private final AasService fallbackAas;
    /**
     * True whenever aas is the fallback, either because the SDK was missing at construction or
     * because setAasRollback ran; nothing sets it back to false.
     */
    private volatile boolean aasRollback;


    private volatile static AASProxy sInstance;
    /**
     * Volatile so a switch made by setAasRollback is seen by calls on other threads. Mirrored
     * methods read it once into a local so the comparison with fallbackAas matches the service
     * they just called.
     */
    private volatile AasService aas;

    private AASProxy() {
        fallbackAas = new AasOriginImpl();
        aasRollback = false;
        if (SdkFeatureChecker.hasAntiAddictionSdk()) {
            aas = new AasNewImpl();
        } else {
            aasRollback = true;
            aas = fallbackAas;
        }
    }

    /**
     * Double-checked locking that relies on sInstance being volatile, so another thread cannot
     * observe a partly built proxy.
     */
    public static AASProxy getInstance() {
        if (sInstance == null) {
            synchronized (AASProxy.class) {
                if (sInstance == null) {
                    sInstance = new AASProxy();
                }
            }
        }
        return sInstance;
    }

    public static void onApplicationCreate(Application application) {
        if (SdkFeatureChecker.hasAntiAddictionSdk()) {
            AasNewImpl.onApplicationCreate(application);
        }
        AasOriginImpl.onApplicationCreate(application);
    }

    public void checkRealnameStatus(String productId, String userId, String sn) {
        Logger2.log("AASProxy: checkRealnameStatus");
        aas.checkRealnameStatus2(productId, userId, sn);
    }

    public void checkRealnameWithSn(String productId, int ufm, String uid, String sn, int reqId, String otp,
                                    String token) {
        Logger2.log("AASProxy: checkRealnameWithSn");
        aas.checkRealnameWithSn2(productId, ufm, uid, sn, reqId, otp, token);
    }

    public void disableAutoTimeoutAlert(boolean disabled) {
        Logger2.log("AASProxy: disableAutoTimeoutAlert");
        AasService active = aas;
        active.disableAutoTimeoutAlert(disabled);
        // Unless aas is the fallback, setup calls also go to the fallback so it already holds this
        // state if setAasRollback switches to it. The same mirroring is used in initMpayAAS,
        // updateAasCountdownPosition and updateAasMainHost. Other calls reach only the active
        // service.
        if (active != fallbackAas) {
            fallbackAas.disableAutoTimeoutAlert(disabled);
        }
    }

    public void initMpayAAS(Activity activity, String productId, String userId, MpayConfig mpayConfig) {
        Logger2.log("AASProxy: initMpayAAS");
        AasService active = aas;
        active.initMpayAAS(activity, productId, userId, mpayConfig);
        if (active != fallbackAas) {
            fallbackAas.initMpayAAS(activity, productId, userId, mpayConfig);
        }
    }

    public boolean isAasRollback() {
        return aasRollback;
    }

    public String queryAASLeftTime() {
        Logger2.log("AASProxy: queryAASLeftTime");
        return aas.queryAASLeftTime2();
    }

    /**
     * Arguments pass by position only, and the parameter names here differ from those in the
     * implementations (channel lands in area, for example), so match by position when changing
     * either side.
     */
    public void roleEnter(String channel, int areaId, String area, String role, int level, String userId, String sn) {
        Logger2.log("AASProxy: roleEnter");
        aas.roleEnter2(channel, areaId, area, role, level, userId, sn);
    }

    public void roleQuit(int ufm) {
        Logger2.log("AASProxy: roleQuit");
        aas.roleQuit2(ufm);
    }

    public void setAASStatus(int aasStatus, int aasLeftTime, boolean isFirstToast, String content, String aasSn, boolean mobSysInfoSwitch) {
        Logger2.log("AASProxy: setAASStatus");
        aas.setAASStatus2(aasStatus, aasLeftTime, isFirstToast, content, aasSn, mobSysInfoSwitch);
    }

    /**
     * One-way switch. The fallback already holds the mirrored setup state, but calls that reached
     * only the previous service, such as roleEnter or setAASStatus, are not replayed to it.
     */
    public void setAasRollback() {
        Logger2.log("AASProxy: setAasRollback");
        aasRollback = true;
        aas = fallbackAas;
    }

    public void setLoginChannel(String channel) {
        Logger2.log("AASProxy: setLoginChannel");
        aas.setLoginChannel2(channel);
    }

    public void setNtSdkStringWithReplaceH22(Activity activity, TextView textView, String content) {
        Logger2.log("AASProxy: setNtSdkStringWithReplaceH22");
        aas.setNtSdkStringWithReplaceH22(activity, textView, content);
    }

    public void setUnRealnameText(String uid, String imei) {
        Logger2.log("AASProxy: setUnRealnameText");
        aas.setUnRealnameText(uid, imei);
    }

    public boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                 String confirmText, DialogInterface.OnClickListener confirmListener,
                                 String cancelText, DialogInterface.OnClickListener cancelListener) {
        Logger2.log("AASProxy: showAASDialog");
        return aas.showAASDialog2(title, message, onSpanClickListener, confirmText, confirmListener, cancelText, cancelListener);
    }

    /**
     * Locks this proxy, so concurrent timeout alerts are passed to the active service one at a
     * time.
     */
    public synchronized void showAasTimeoutAlert() {
        Logger2.log("AASProxy: showAasTimeoutAlert");
        aas.showAasTimeoutAlert();
    }

    public void syncGameRoleStatusOnBind(String channel, boolean isBind, int needRefresh, String areaId,
                                         String role, boolean hasMobSysInfo, int tempLeftTime) {
        Logger2.log("AASProxy: syncGameRoleStatusOnBind");
        aas.syncGameRoleStatusOnBind2(channel, isBind, needRefresh, areaId, role, hasMobSysInfo, tempLeftTime);
    }

    public void updateAasClientLoginSn(String clientLoginSn) {
        Logger2.log("AASProxy: updateAasClientLoginSn");
        aas.updateAasClientLoginSn2(clientLoginSn);
    }

    public void updateAasCountdownPosition(int top, int left, int width, int height) {
        Logger2.log("AASProxy: updateAasCountdownPosition");
        AasService active = aas;
        active.updateAasCountdownPosition2(top, left, width, height);
        if (active != fallbackAas) {
            fallbackAas.updateAasCountdownPosition2(top, left, width, height);
        }
    }

    public void updateAasMainHost(String host) {
        Logger2.log("AASProxy: updateAasMainHost");
        AasService active = aas;
        active.updateAasMainHost(host);
        if (active != fallbackAas) {
            fallbackAas.updateAasMainHost(host);
        }
    }

    public void updateRealnameStatus(String productId, String userId, String sn, boolean queryed, boolean realnamed,
                                     boolean checking, boolean adult, int ufm, int age) {
        Logger2.log("AASProxy: updateRealnameStatus");
        aas.updateRealnameStatus(productId, userId, sn, queryed, realnamed, checking, adult, ufm, age);
    }

}
