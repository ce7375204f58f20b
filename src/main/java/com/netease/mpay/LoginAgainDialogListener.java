/*
 * Button listener for the login-again alert. A press retries the login through MpayApi.loginAgain
 * with the api and request code kept by the prompt's submit callback.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class LoginAgainDialogListener implements DialogInterface.OnClickListener {

    final LoginAgainPrompt prompt;

    public LoginAgainDialogListener(LoginAgainPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MpayApi.loginAgain(prompt.submit.api, prompt.submit.requestCode);
    }
}
