/*
 * Turns the entry page's actions into calls on Mobile2LoginActivity. A valid mobile starts
 * Mobile2CheckTask, whose result goes to MobileSmsCallback with the number, and errors are
 * toasted.
 */
package com.netease.mpay.login.activity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.task.Mobile2CheckTask;
import com.netease.mpay.view.content.LoginContent;
import com.netease.mpay.view.widget.InputChecker;

class MobileViewListener implements LoginContent.LoginContentListener {

    final Mobile2LoginActivity owner;

    public MobileViewListener(Mobile2LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onMobileLogin(String mobile) {
        // 14 is recorded as the last login before validation, so an invalid number still updates
        // it.
        SdkContext.getInstance().setLastLogin(
                14, false);

        if (InputChecker.isInvalidMobile(mobile)) {
            owner.showToast(ResourceUtils.getString(owner.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            new Mobile2CheckTask(owner.activity, owner.getLoginIntentData().getGameId(), owner.getLoginIntentData().getUserType(), mobile,
                    false, new MobileSmsCallback(this, mobile)).execute();
        }
    }

    @Override
    public void onBack() {
        // Back maps to openNextStep and close maps to goBack. Both close the start trace.
        owner.openNextStep();
    }

    @Override
    public void onClose() {
        owner.goBack();
    }

    @Override
    public void onError(String text) {
        owner.showToast(text);
    }
}
