/*
 * Hosts the native realname-verification screen for one stored account. onCreate loads the account
 * record for the intent's game id and user type and finishes at once if none exists. Otherwise
 * initView builds a RealnameView from intent, common and per-game config, with a listener that
 * routes view events to work here. Face upload, face verification and face detection go to their
 * tasks. Alipay verification launches AlipayVerify2Activity and then a ModifyTask. The GM realname
 * link is fetched and opened externally, and other links open in WebLinksActivity. Completion
 * paths write the verify flags back to storage, and finishWithResult closes the screen and reports
 * a code to the SetRealnameCallback.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GetCredentialsCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.R;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.intent.ActivityResultData;
import com.netease.mpay.intent.CallbackIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentBuilder;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.Logger2;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.FaceVerifier;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.server.response.AlipayRealnameResult;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.task.ModifyTask;
import com.netease.mpay.task.UploadTask;
import com.netease.mpay.task.VerifyTask;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.view.content.RealnameView;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.TextProgressDialog;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.Map;

/**
 * Delegate driven by a FragmentActivity. The view is rebuilt on restart and on orientation change,
 * but only once an account record has been loaded.
 */
public class SetRealnameNativeActivity extends ActivityDelegate {

    /**
     * Current view, destroyed and replaced on each initView.
     */
    private RealnameView realnameView;
    /**
     * Account being verified, loaded once in onCreate. When it is null, finishWithResult reports
     * 999.
     */
    private AccountRecord realnameRecord;
    private AccountStorage storageManager;
    /**
     * Orientation captured at the last initView. onConfigurationChanged compares against it to
     * decide whether to rebuild.
     */
    private boolean isWideScreen = false;

    public SetRealnameNativeActivity(FragmentActivity activity) {
        super(activity);
        // Theme is applied in the constructor, before onCreate sets any content.
        SdkFeatureChecker.applyLoginTheme(activity);
    }

    @Override
    public LoginIntentBuilder parseIntent(Intent intent) {
        return new LoginIntentBuilder(intent);
    }

    /**
     * Back is always consumed here, so the caller is told the result instead of the screen simply
     * closing.
     */
    @Override
    public boolean interceptBack() {
        finishWithResult();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug("SetRealnameNativeActivity: onDestroy");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A null record means onCreate already finished the screen, so there is nothing to
        // rebuild.
        if (realnameRecord != null) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("SetRealnameNativeActivity: onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        storageManager = new AccountStorage(activity, ((LoginIntentBuilder) intentData).getGameId());
        realnameRecord = storageManager.accounts().getAccount(((LoginIntentBuilder) intentData).getUserType());
        // With no stored account there is nothing to verify, so the callback receives 999.
        if (realnameRecord == null) {
            finishWithResult();
            return;
        }
        initView();
    }

    /**
     * 跳转链接
     */
    private void openLink(String url, Integer requestCode) {
        // Null or empty URLs are ignored silently.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PageIntentData pageIntentData = new PageIntentData(((LoginIntentBuilder) intentData).getCommonData(), AppleLoginTask.AppleLoginType.LINK_URL);
        // requestCode is null for ordinary links. onContactGm passes 1, which makes
        // onActivityResult finish this screen when the link page returns.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity, pageIntentData.setUrl(url), null, requestCode);
    }

    /**
     * Sends the Alipay app id and auth code together with the stored account id and token. The
     * callback receives the AlipayRealnameResult.
     */
    private void startModifyTask(String gameId, String token, TaskCallback<AlipayRealnameResult> callback) {
        ModifyTask task = new ModifyTask(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType(),
                realnameRecord.uid,
                realnameRecord.token,
                gameId,
                token,
                callback);
        // The callback receives the ModifyTask outcome; startAlipayVerify passes one that forwards
        // the result to the view.
        task.execute();
    }

    /**
     * Asks the server for the link named "gm_realname" and opens the returned data with
     * ViewUtils.openUrl. A null response is ignored, and a failure shows the message as a toast.
     */
    private void loadGmRealnameLink() {
        AppleLoginTask task = new AppleLoginTask(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType(), AppleLoginTask.AppleLoginType.OUTGOING);
        task.setLinkName("gm_realname").setCallback(new TaskCallback<AlipayOrderResponse>() {
            @Override
            public void onSuccess(AlipayOrderResponse response) {
                if (response != null) {
                    StringBuildHelper.appendAndLog(new StringBuilder("GetWebLinkTask gm_realname onSuccess: "), response.data);
                    ViewUtils.openUrl(activity, response.data);
                }
            }

            @Override
            public void onFailure(TaskCallback.TaskError error, String msg) {
                Logger2.debug("GetWebLinkTask gm_realname onFailure: " + error + ", " + msg);
                toast(msg);
            }
        }).prepare().execute();
    }

    /**
     * Updates both verify flags on the loaded record and saves it under the same user type,
     * keeping its loggedIn value. finishWithResult later reads realnameVerified to choose its
     * code.
     */
    private void saveVerifyState(boolean isVerified, boolean canReverify) {
        realnameRecord.canReverify = canReverify;
        realnameRecord.realnameVerified = isVerified;
        storageManager.accounts().saveAccount(realnameRecord, ((LoginIntentBuilder) this.intentData).getUserType(), realnameRecord.loggedIn);
    }

    /**
     * Shows a progress dialog and launches AlipayVerify2Activity with a CallbackIntentData whose
     * credentials callback receives its outcome. On success the "code" entry and the configured
     * app id must both be non-empty. They are then sent with the account's uid and token in a
     * ModifyTask, and the result is passed to the view. A credentials failure only dismisses the
     * dialog.
     */
    private void startAlipayVerify() {
        // Alipay results are delivered to realnameView, so nothing starts before a view exists.
        if (realnameView == null) {
            return;
        }
        final TextProgressDialog progressDialog = TextProgressDialog.show(activity, false);
        progressDialog.show();
        CallbackIntentData intentData = new CallbackIntentData(((LoginIntentBuilder) this.intentData).getCommonData(), new GetCredentialsCallback() {
            @Override
            public void onFail(GetCredentialsErrCode code) {
                progressDialog.dismiss();
                Logger2.debug("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证失败 " + code);
            }

            @Override
            public void onSuccess(Map credentialMap) {
                progressDialog.dismiss();
                // 凭证内容不写入日志
                Logger2.debug(String.format("SetRealnameNativeActivity: AlipayVerify2 获取第三方凭证成功 %s", credentialMap.keySet()));
                String token = (String) credentialMap.get("code");
                String gameId = (String) SdkFeatureChecker.getConfigValue(activity, 20001);
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(token)) {
                    // The token is printed only when it is empty; a real token is masked.
                    Logger2.debug("SetRealnameNativeActivity: AlipayVerify2 参数为空 " + gameId + ", " + (TextUtils.isEmpty(token) ? token : "***"));
                    return;
                }
                startModifyTask(gameId, token, new TaskCallback<AlipayRealnameResult>() {
                    @Override
                    public void onSuccess(AlipayRealnameResult response) {
                        Logger2.debug("SetRealnameNativeActivity: AlipayVerify2 onSuccess");
                        realnameView.onAlipayVerifyResult(response);
                    }

                    @Override
                    public void onFailure(TaskCallback.TaskError error, String msg) {
                        Logger2.debug("SetRealnameNativeActivity: AlipayVerify2 onFailure， " + error + ", " + msg);
                        toast(msg);
                    }
                });
            }
        });
        // The outcome comes back through the GetCredentialsCallback held in intentData above.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.AlipayVerify2Activity, intentData, null, null);
    }

    /**
     * Rebuilds the whole realname view from current storage and config. It runs from onCreate,
     * onRestart and orientation changes, and does nothing while isActionBarShown() returns true.
     */
    private void initView() {
        if (isActionBarShown()) {
            return;
        }

        // The toast naming the login type appears only when the remind cache says so for this uid
        // and the display name is non-empty.
        boolean notice = LoginContext.RealnameRemindCache.shouldRemindRealname(realnameRecord.uid);

        if (notice) {
            String loginTypeName = LoginContext.getInstance().getLoginItem(realnameRecord.loginType).getDisplayName(activity);
            Logger2.debug("SetRealnameNativeActivity: populate: name=" + loginTypeName);
            if (!TextUtils.isEmpty(loginTypeName)) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__realname_match_toast, loginTypeName));
            }
        }
        isWideScreen = ViewUtils.isLandscape(this.activity);
        AccountStore accountStore = new AccountStore(this.activity);
        CommonConfig commonConfig = accountStore.getCommonConfig();
        final UserConfig2 userConfig = storageManager.getGameStorage().getConfig();
        // The old view is destroyed first, so a rebuild on restart or rotation never leaves two
        // views alive.
        if (realnameView != null) {
            realnameView.destroy();
        }
        // The second argument is true only when the game config's realnameType equals 3.
        RealnameView.ContentParams params = new RealnameView.ContentParams(((LoginIntentBuilder) this.intentData).realnameFlag,
                userConfig.realnameType == 3,
                ((LoginIntentBuilder) this.intentData).realnameMessage,
                commonConfig.realnameNotice,
                commonConfig.getRealnameOptions(),
                commonConfig.realnameTips,
                userConfig.realnameEnabled,
                userConfig.realnameNativeEnabled
        );
        // Connects view events to tasks that all use the intent's game id and user type, plus the
        // record's uid and token where needed. Task results go straight to the callbacks the view
        // supplies.
        RealnameView.ContentListener listener = new RealnameView.ContentListener() {
            @Override
            public void onUploadFace(String url, String faceId, String bizLogId, UploadTask.UploadCallback realnameReason) {
                new UploadTask(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType(),
                        realnameRecord.uid,
                        realnameRecord.token,
                        url,
                        bizLogId,
                        faceId,
                        realnameReason)
                        .execute();
            }

            @Override
            public void onOpenLink(String url) {
                openLink(url, null);
            }

            @Override
            public void onGmRealname() {
                loadGmRealnameLink();
            }

            @Override
            public void onAlipayVerify() {
                startAlipayVerify();
            }

            @Override
            public void onFaceVerify(String sessionId, String faceId, String faceData, String ocrNationalHash, String ocrNationalData, VerifyTask.VerifyCallback callback) {
                new VerifyTask(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType(),
                        realnameRecord.uid,
                        realnameRecord.token,
                        sessionId,
                        faceData,
                        faceId,
                        callback)
                        .setOcrNationalHash(ocrNationalHash)
                        .setOcrNationalData(ocrNationalData)
                        .execute();
            }

            @Override
            public void onFaceDetect(GLFaceDetectData data, final FaceDetectCallback callback) {
                new FaceVerifier(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType())
                        .setRegisterData(data).verify(callback);
            }

            @Override
            public void onMessage(String msg) {
                getDialog().show(msg);
            }

            @Override
            public void onComplete(boolean isSuccess, boolean needGm) {
                // The view's needGm flag is stored as canReverify. The record is saved before
                // finishing, so finishWithResult reports from the updated verified flag.
                saveVerifyState(isSuccess, needGm);
                finishWithResult();
            }

            @Override
            public void onError(TaskCallback.TaskError error, String msg) {
                getDialog().show(msg);
            }

            @Override
            public void onClose() {
                finishWithResult();
            }

            @Override
            public void onCancel() {
                finishWithResult();
            }

            @Override
            public void onContactGm(boolean isSuccess, boolean needGm) {
                saveVerifyState(isSuccess, needGm);
                // Falls back to a fixed help page when the game config has no GM help URL. Request
                // code 1 makes the screen finish with a result once the user comes back.
                String url = userConfig.gmHelpUrl;
                if (TextUtils.isEmpty(url)) {
                    url = "http://gm.163.com/user_help.html?paper_id=4517";
                }
                openLink(url, 1);
            }
        };

        realnameView = new RealnameView(activity, params, listener);
        realnameView.show();
    }

    /**
     * On focus gain, asks the first child of the content frame to lay out again. Any failure, such
     * as a missing child or a root that is not a FrameLayout, is logged and ignored.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                FrameLayout contentView = (FrameLayout) rootView.findViewById(android.R.id.content);
                contentView.getChildAt(0).requestLayout();
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds only if the orientation differs from the one seen at the last initView, and
        // only when a record was loaded.
        if (ViewUtils.isOrientationChanged(isWideScreen, newConfig) && realnameRecord != null) {
            initView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultData resultData) {
        super.onActivityResult(requestCode, resultCode, data, resultData);
        // Request code 1 is only used by the GM help link opened from onContactGm.
        if (requestCode == 1) {
            finishWithResult();
        }
    }

    /**
     * Finishes the activity, then reports a code if the intent carries a callback. The code is 999
     * with no record, 2 if the record is verified and 1 otherwise. For example, onComplete(true,
     * false) saves realnameVerified as true, so the callback receives 2.
     */
    private void finishWithResult() {
        activity.finish();
        SetRealnameCallback callback = ((LoginIntentBuilder) this.intentData).callback;
        if (callback != null) {
            final int result;
            if (realnameRecord == null) {
                result = 999;
            } else if (realnameRecord.realnameVerified) {
                result = 2;
            } else {
                result = 1;
            }
            callback.onFinish(result);
        }
    }

    /**
     * Static bridges that call private members of the given instance. Each IntentData getter
     * returns the same intentData field, and getToastDialog and getLoadingDialog both return
     * getDialog().
     */
    public static void runModifyTask(SetRealnameNativeActivity target, String gameId, String token, TaskCallback callback) {
        target.startModifyTask(gameId, token, callback);
    }

    public static void toastError(SetRealnameNativeActivity target, String message) {
        target.toast(message);
    }

    public static RealnameView getRealnameView(SetRealnameNativeActivity target) {
        return target.realnameView;
    }

    public static IntentData getIntentDataForUpload(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static IntentData getUploadUserIntentData(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static AccountRecord getRealnameRecord(SetRealnameNativeActivity target) {
        return target.realnameRecord;
    }

    public static IntentData getIntentDataForVerify(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static IntentData getVerifyUserIntentData(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static IntentData getIntentDataForFace(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static void toastMessage(SetRealnameNativeActivity target, String message) {
        target.toast(message);
    }

    public static AlertDialogBuilder getToastDialog(SetRealnameNativeActivity target) {
        return target.getDialog();
    }

    public static void runOpenLink(SetRealnameNativeActivity target, String url, Integer requestCode) {
        target.openLink(url, requestCode);
    }

    public static void runSaveVerifyState(SetRealnameNativeActivity target, boolean isVerified, boolean canReverify) {
        target.saveVerifyState(isVerified, canReverify);
    }

    public static AlertDialogBuilder getLoadingDialog(SetRealnameNativeActivity target) {
        return target.getDialog();
    }

    public static void runAlipayVerify(SetRealnameNativeActivity target) {
        target.startAlipayVerify();
    }

    public static void runLoadLink(SetRealnameNativeActivity target) {
        target.loadGmRealnameLink();
    }

    public static IntentData getIntentData(SetRealnameNativeActivity target) {
        return target.intentData;
    }

    public static void runFinish(SetRealnameNativeActivity target) {
        target.finishWithResult();
    }
}
