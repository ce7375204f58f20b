// Stand-in for the Blizzard mobile sign-in SDK's listener of an account selection.
package com.blizzard.mobile.auth;

import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;

public interface OnAuthenticatedAccountSetListener {
    void onAuthenticatedAccountSet(BlzAccount account);

    void onAuthenticatedAccountRemoved();

    void onError(BlzMobileAuthError error);
}
