package com.netease.mpay.usercenter.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginExpiredEvent;
import com.netease.mpay.intent.UserCenterIntentData;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Base of the user-center screens: the intent, the title bar's back and close buttons, and the
 * check that the page's account is still logged in.
 */
public abstract class BaseUserCenterPage extends ActivityDelegate {

    public BaseUserCenterPage(FragmentActivity activity) {
        super(activity);
    }

    public abstract IntentData createIntentData(Intent intent);

    @Override
    public IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    public void setTitleBarVisible(boolean visible) {
        View bar = activity.findViewById(R.id.netease_mpay__actionbar);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        bindButton(R.id.netease_mpay__title_close, visible, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onTitleCloseClick();
            }
        });
    }

    public void setBackVisible(boolean visible) {
        bindButton(R.id.netease_mpay__action_back, visible, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onTitleBackClick();
            }
        });
    }

    private void bindButton(int id, boolean visible, View.OnClickListener listener) {
        View button = activity.findViewById(id);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            button.setOnClickListener(visible ? listener : null);
        }
    }

    public void onTitleBackClick() {
    }

    public void onTitleCloseClick() {
        activity.finish();
    }

    /** Back is the page's to handle; true consumes it. */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean interceptBack() {
        return onBackPressed();
    }

    /** The page's account is gone or logged out: the page ends with LoginExpiredEvent. */
    public boolean isLoginExpired() {
        UserCenterIntentData data = (UserCenterIntentData) intentData;
        AccountRecord account = new AccountStorage(activity, data.getGameId()).accounts().getAccount(data.getUserType());
        if (account != null && account.loggedIn) {
            return false;
        }
        new LoginExpiredEvent().sendResult(activity);
        return true;
    }
}
