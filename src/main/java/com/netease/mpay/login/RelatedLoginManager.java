/*
 * Holds the related-login context set by init and gates every related-login feature on a flag
 * fixed at construction from the presence of the related-login SDK. With the flag off, init only
 * stores context, and the other methods return without acting or return 0. When it is on, init
 * registers a RelatedLoginHandlerImpl with MobileLink, which reaches this object's fields through
 * the static accessors. The class also keeps per-id guide timestamps in game storage, in either a
 * high-priority switch slot or a non-force slot.
 */
package com.netease.mpay.login;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mobile.link.Callback;
import com.netease.mobile.link.MobileLink;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.RelatedLoginGuide;
import com.netease.mpay.task.UserStatusTask;
import com.netease.mpay.widget.AlertDialogBuilder;

public class RelatedLoginManager {
    private static volatile RelatedLoginManager instance;
    private Activity activity;
    private String appId;
    private MpayConfig config;
    private String channelCode;
    private AccountStorage storage;
    /**
     * Final and set once in the private constructor, so it stays fixed for the life of the
     * singleton.
     */
    private final boolean relatedLoginEnabled;

    private RelatedLoginManager() {
        this.relatedLoginEnabled = SdkFeatureChecker.hasRelatedLoginSdk();
    }

    public static String getChannelCode(RelatedLoginManager manager) {
        return manager.channelCode;
    }

    public static AccountStorage getStorage(RelatedLoginManager manager) {
        return manager.storage;
    }

    public static Activity getActivity(RelatedLoginManager manager) {
        return manager.activity;
    }

    public static String getAppId(RelatedLoginManager manager) {
        return manager.appId;
    }

    public static MpayConfig getConfig(RelatedLoginManager manager) {
        return manager.config;
    }

    public static RelatedLoginManager getInstance() {
        if (instance == null) {
            synchronized (RelatedLoginManager.class) {
                if (instance == null) {
                    instance = new RelatedLoginManager();
                }
            }
        }
        return instance;
    }

    public boolean isRelatedLoginEnabled() {
        return this.relatedLoginEnabled;
    }

    public void syncRelatedLoginStatus() {
        if (!relatedLoginEnabled) {
            return;
        }
        new UserStatusTask(this.activity, this.appId, this.channelCode, UserStatusTask.StatusType.RELATED_LOGIN_STATUS, null).execute();
    }

    public void init(Activity activity, String appId, String channelCode, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.channelCode = channelCode;
        this.config = config;
        // Storage is built before the flag check, so context is kept even when the feature is off.
        this.storage = new AccountStorage(this.activity, this.appId);
        if (!this.relatedLoginEnabled) {
            return;
        }
        // Each init call registers a new handler bound to this singleton.
        MobileLink.getInst().setRelatedLoginHandler(new RelatedLoginHandlerImpl(this));
    }

    public void showRelatedLoginInUserCenter(Activity activity, Callback callback, OnRelatedLoginDisabledCallback rlDisabledCallback) {
        if (!relatedLoginEnabled) {
            return;
        }
        ActivityTracker.getInstance().fetchUserTicket(activity, appId, channelCode, false, new UserTicketCallback() {
            @Override
            public void onSuccess(String userticket) {
                AccountRecord accountRecord = getStorage(RelatedLoginManager.this).accounts().getAccount(getChannelCode(RelatedLoginManager.this));
                // Without a stored account nothing is shown and neither callback is invoked.
                if (accountRecord == null) {
                    return;
                }
                MobileLink.getInst().showMobileLinkInUserCenter(accountRecord.token, userticket, !TextUtils.isEmpty(accountRecord.mobileNickname), callback, rlDisabledCallback);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                // Status code 1 finishes the user-center callback with (2, 0). Any other failure
                // shows its message in a dialog and leaves the callback uncalled.
                if (statusCode == 1) {
                    callback.onFinish(2, 0);
                } else {
                    new AlertDialogBuilder(activity).show(message);
                }
            }
        });
    }

    public long getRelatedLoginTime(String id, boolean isHighPriority) {
        if (!relatedLoginEnabled) {
            return 0;
        }
        RelatedLoginGuide guide = storage.getGameStorage().getGuideData();
        // Reads the switch time or the non-force time for the id, the same slot that
        // setRelatedLoginTime chose for that priority.
        return isHighPriority ? guide.getSwitchGuideTime(id) : guide.getNonForceGuideTime(id);
    }

    public void setRelatedLoginTime(String id, long timeStampMS, boolean isHighPriority) {
        if (!relatedLoginEnabled) {
            return;
        }
        // Reads the stored guide data, updates one slot for the id, then saves the whole guide
        // object back.
        RelatedLoginGuide guide = storage.getGameStorage().getGuideData();
        if (isHighPriority) {
            guide.setSwitchGuideTime(id, timeStampMS);
        } else {
            guide.setNonForceGuideTime(id, timeStampMS);
        }
        storage.getGameStorage().saveRelatedLoginGuideData(guide);
    }
}
