/*
 * Runs realname setup inside a web view for the stored account of the intent's game id and user
 * type. onCreate loads that account. If it is missing or has no token, the callback gets 999 and
 * the screen closes; otherwise a SET_REALNAME AppleLoginTask is started. Page callbacks,
 * onRealnameVerify and onVerify, go through onUpdated, which marks the stored record as verified
 * and may set the updated flag. closeWindow then turns the record and that flag into the code
 * given to SetRealnameCallback.
 */
package com.netease.mpay.realname.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.intent.LoginIntentBuilder;
import com.netease.mpay.Logger2;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AppleLoginTask;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRealnameWebActivity extends WebViewActivity {

    private AccountStorage storageManager;
    private AccountRecord realnameRecord;
    /**
     * True once the page has reported an update in this session. It is reset in onCreate and set
     * only through onUpdated(true).
     */
    private boolean updated;

    public SetRealnameWebActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public WebViewConfig2 createWebViewConfig() {
        WebViewConfig2 config = new WebViewConfig2(((LoginIntentBuilder) intentData).getConfig());
        return config;
    }

    @Override
    public LoginIntentBuilder parseIntent(Intent intent) {
        return new LoginIntentBuilder(intent);
    }

    /**
     * Codes, checked in order: 999 with no record, 2 if updated in this session, 0 if the record
     * is verified, and 1 otherwise. For example, a page reporting {"updated":false} still marks
     * the record verified in onUpdated, so closing gives 0.
     */
    @Override
    public void closeWindow() {
        super.closeWindow();
        SetRealnameCallback callback = ((LoginIntentBuilder) this.intentData).callback;
        if (callback != null) {
            final int result;
            if (realnameRecord == null) {
                result = 999;
            } else if (updated) {
                result = 2;
            } else if (realnameRecord.realnameVerified) {
                result = 0;
            } else {
                result = 1;
            }
            callback.onFinish(result);
        }
    }

    @Override
    public void onRealnameVerify(String args) {
        boolean succeed = false;
        try {
            JSONObject jo = new JSONObject(args);
            // A missing key gives false. A parse failure is logged and onUpdated still runs with
            // false, so the record is marked verified either way.
            succeed = jo.optBoolean("updated", false);
        } catch (JSONException e) {
            Logger2.error(e);
        } catch (Exception e) {
            Logger2.error(e);
        }
        onUpdated(succeed);
    }

    @Override
    public void onVerify(String token) {
        // The token is not used; this path always counts as an update and closes, so the callback
        // receives 2.
        onUpdated(true);
        closeWindow();
    }

    private void onUpdated(boolean updated) {
        if (updated) {
            this.updated = true;
        }
        // Storage is written only when the flag actually changes, so repeated page callbacks do
        // not save again.
        if (!realnameRecord.realnameVerified) {
            realnameRecord.realnameVerified = true;
            storageManager.accounts().saveAccount(realnameRecord, ((LoginIntentBuilder) intentData).getUserType(), realnameRecord.loggedIn);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle(ResourceUtils.getString(activity, R.string.netease_mpay__set_realname));
        updated = false;
        storageManager = new AccountStorage(activity, ((LoginIntentBuilder) intentData).getGameId());
        realnameRecord = storageManager.accounts().getAccount(((LoginIntentBuilder) intentData).getUserType());
        if (realnameRecord == null || TextUtils.isEmpty(realnameRecord.token)) {
            SetRealnameCallback callback = ((LoginIntentBuilder) this.intentData).callback;
            if (callback != null) {
                callback.onFinish(999);
            }
            activity.finish();
            return;
        }
        // Loading proceeds only with an account that has a token; the check above stops other
        // cases before any task runs.
        startTask(new AppleLoginTask(activity, ((LoginIntentBuilder) intentData).getGameId(), ((LoginIntentBuilder) intentData).getUserType(), AppleLoginTask.AppleLoginType.SET_REALNAME));
    }
}
