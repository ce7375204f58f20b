// Stand-in for Google Play services' auth entry point (Google sign-in).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in through the Play services app's sign-in screen, whose result carries the
 * account's server auth code ("code"); without the app the intent opens nothing.
 */
public final class Auth {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_REQUIRED = 4;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            Intent screen = client.getContext().getPackageManager().getLaunchIntentForPackage(GMS_PACKAGE);
            return screen == null ? new Intent(ACTION_SIGN_IN) : screen.setAction(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String code = data.getStringExtra("code");
            return code == null ? new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED))
                    : new GoogleSignInResult(new GoogleSignInAccount(code), new Status(0));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0));
        }
    };
}
