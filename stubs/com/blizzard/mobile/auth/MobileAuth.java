// Stand-in for the Blizzard (Battle.net) mobile sign-in SDK's entry point.
package com.blizzard.mobile.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

import java.util.UUID;

/**
 * A flow of an initialized app goes through the web login, which signs in the app's Battle.net
 * account (the same one each time, with a new token); without init the flow ends with an error.
 */
public class MobileAuth {
    private static final int ERROR_NOT_INITIALIZED = 2;
    private static final int ERROR_NO_ACCOUNT = 3;
    private static final MobileAuth INSTANCE = new MobileAuth();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MobileAuthConfig config;
    private CallbackManager callbackManager;
    private BlzAccount authenticatedAccount;

    public static MobileAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MobileAuthConfig config) {
        if (config == null || config.getAppId() == null || config.getEnvironment() == null) {
            throw new IllegalArgumentException("MobileAuth: appId and environment are required");
        }
        this.config = config;
    }

    public void registerAuthFlowListener(CallbackManager callbackManager, AuthenticationFlowListener listener) {
        callbackManager.setListener(listener);
        this.callbackManager = callbackManager;
    }

    public void startAuthenticationFlow(Activity activity) {
        final CallbackManager manager = callbackManager;
        if (manager == null || manager.getListener() == null) {
            return;
        }
        final MobileAuthConfig signedInWith = config;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (signedInWith == null) {
                    manager.getListener().onError(new BlzMobileAuthError(ERROR_NOT_INITIALIZED, "MobileAuth is not initialized"));
                    return;
                }
                String accountId = String.valueOf(Math.abs(("bnet:" + signedInWith.getAppId()).hashCode()));
                authenticatedAccount = new BlzAccount(accountId, UUID.randomUUID().toString(),
                        signedInWith.getEnvironment().getEnvironmentType(), "Player#" + accountId.substring(0, 4));
                manager.getListener().onAuthenticated(authenticatedAccount);
            }
        });
    }

    public boolean isAuthenticated() {
        return authenticatedAccount != null;
    }

    public BlzAccount getAuthenticatedAccount() {
        return authenticatedAccount;
    }

    /** Selects a signed-in account by id; with no such account the listener hears that it was removed. */
    public void setAuthenticatedAccount(final String accountId, final OnAuthenticatedAccountSetListener listener) {
        final BlzAccount account = authenticatedAccount;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accountId == null) {
                    listener.onError(new BlzMobileAuthError(ERROR_NO_ACCOUNT, "account id is empty"));
                } else if (account != null && accountId.equals(account.getAccountId())) {
                    listener.onAuthenticatedAccountSet(account);
                } else {
                    listener.onAuthenticatedAccountRemoved();
                }
            }
        });
    }
}
