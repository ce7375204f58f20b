// Stand-in for the Blizzard mobile sign-in SDK's holder of a flow listener (fed the activity results).
package com.blizzard.mobile.auth;

import android.content.Intent;

public class CallbackManager {
    private AuthenticationFlowListener listener;

    void setListener(AuthenticationFlowListener listener) {
        this.listener = listener;
    }

    AuthenticationFlowListener getListener() {
        return listener;
    }

    /** The stand-in starts no activity of its own, so no result is its to take. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
