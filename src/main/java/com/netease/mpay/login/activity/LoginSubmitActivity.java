/*
 * Shows a set-password screen for the account carried in the intent and ends the flow once the
 * password passes a server security check. SetPasswordContent reports user actions to
 * setPasswordListener. A submitted password runs SecurityCheckTask. Both a passed check and the
 * close button end by either returning to login with the account id or returning a BackEvent
 * result. intentData is cast to SetPasswordArgs throughout, which matches what parseIntent builds.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.LoginArgs;
import com.netease.mpay.intent.SetPasswordArgs;
import com.netease.mpay.task.SecurityCheckTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.SetPasswordContent;

public class LoginSubmitActivity extends AbstractLoginActivity2 {
    public LoginSubmitActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void openNextStep() {
        SetPasswordArgs args = (SetPasswordArgs) intentData;
        // Only LOGIN mode without resultOnly goes back to login. For example, LOGIN with
        // resultOnly true, or any other mode, gets a BackEvent result instead.
        if (LoginArgs.Mode.LOGIN == args.mode && !args.resultOnly) {
            args.returnLogin(activity, args.accountId);
        } else {
            args.returnResult(activity, new BackEvent());
        }
    }

    @Override
    public SetPasswordArgs parseIntent(Intent intent) {
        return new SetPasswordArgs(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen shows displayAccount, while every return path uses accountId.
        new SetPasswordContent(activity, ((SetPasswordArgs) intentData).displayAccount, setPasswordListener).show();
    }

    private final SetPasswordContent.SetPasswordListener setPasswordListener = new SetPasswordContent.SetPasswordListener() {
        @Override
        public void onClose() {
            openNextStep();
        }

        @Override
        public void onSetPass(String password) {
            new SecurityCheckTask(activity, ((SetPasswordArgs) intentData).getGameId(), ((SetPasswordArgs) intentData).getUserType(), ((SetPasswordArgs) intentData).ticket, password, new TaskCallback() {
                public void onSecurityPassed(Void arg) {
                    // In LOGIN mode this returns to login without looking at resultOnly. Every
                    // other mode goes through openNextStep, so resultOnly decides there.
                    switch (((SetPasswordArgs) intentData).mode) {
                        case LOGIN:
                            ((SetPasswordArgs) intentData).returnLogin(activity, ((SetPasswordArgs) intentData).accountId);
                            break;
                        default:
                            openNextStep();
                            break;
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    // The task hands over its result as an Object; it is cast to Void and
                    // onSecurityPassed does not read it.
                    onSecurityPassed((Void) data);
                }

                @Override
                public void onError(TaskCallback.TaskError error, String errorMessage) {
                    // A failed check goes to the shared handleLogoutError with the account id, and
                    // the password screen is not closed here.
                    handleLogoutError(error, errorMessage, ((SetPasswordArgs) intentData).accountId);
                }
            }).execute();
        }

        @Override
        public void onBack() {
            goBack();
        }

        @Override
        public void onError(String message) {
            toast(message);
        }
    };
}
