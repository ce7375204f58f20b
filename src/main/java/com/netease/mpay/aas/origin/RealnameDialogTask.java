/*
 * Builds and shows the real-name confirm dialog on the UI thread. It is not cancelable, and
 * OnConfirmClick and OnCloseClick handle its two buttons. The shown dialog is stored on the
 * instance so that checkRealnameStatus can dismiss it and OnCloseClick can clear it.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.AasDialog;

class RealnameDialogTask implements Runnable {

    final AntiAddiction addiction;
    final String message;
    final boolean refill;

    public RealnameDialogTask(AntiAddiction addiction, String message, boolean refill) {
        this.addiction = addiction;
        this.message = message;
        this.refill = refill;
    }

    @Override
    public void run() {
        // An empty message falls back to config.token as the dialog text.
        String text = TextUtils.isEmpty(message) ? AntiAddiction.getConfigStatic(addiction).token : message;
        // The dialog is assigned under the instance lock, the same lock checkRealnameStatus holds
        // while dismissing it and setting it to null.
        synchronized(addiction) {
            AntiAddiction.setRealnameDialog(addiction, AasDialog.createConfirm(AntiAddiction.getActivityStatic(addiction), com.netease.mpay.ResourceUtils.getString(AntiAddiction.getActivityStatic(addiction), R.string.netease_mpay__anti_addiction_friendly_tip), text, com.netease.mpay.ResourceUtils.getString(AntiAddiction.getActivityStatic(addiction), R.string.netease_mpay__anti_addiction_verify), new OnConfirmClick(this), com.netease.mpay.ResourceUtils.getString(AntiAddiction.getActivityStatic(addiction), R.string.netease_mpay__anti_addiction_close), new OnCloseClick(this)).setCancelable(false).show());
        }
    }
}
