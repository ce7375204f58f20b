// Stand-in for the Blizzard mobile sign-in SDK's listener of a sign-in flow.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface AuthenticationFlowListener {
    void onAuthenticated(BlzAccount account);

    void onCancel();

    void onError(BlzMobileAuthError error);
}
