package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.view.subview.SubViewListener;
import com.netease.mpay.view.subview.UrsLoginFormView;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The mail-account (URS) login page: the form, and a back button that ends this step.
 */
public class UrsLoginView extends ContentBase {
    public interface UrsLoginViewListener extends SubViewListener {
        void onFormatError();

        void onInputHint();

        void onNextStep();

        void queryRelatedMobiles(String account, UrsLoginFormView.PhoneSelectListener phoneListener);

        void onUrsError(String msg);

        void sendSmsCode(EmailRelatedMobile mobile, String account, UrsLoginFormView.SmsSuccessCallback successCallback);

        void loginWithUrsAccount(String account, String relatedAccount, String password, UrsLoginFormView.UrsFailureCallback failureCallback);

        void onSwitchLogin();
    }

    private final UrsLoginViewListener ursListener;

    public UrsLoginView(Activity activity, String accountHint, UrsLoginViewListener listener, LoginGuide.LayoutHost guide) {
        super(activity, accountHint, null, R.layout.netease_mpay__urs_login, guide);
        this.ursListener = listener;
    }

    @Override
    public void show() {
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ursListener.onNextStep();
            }
        });
        new UrsLoginFormView(activity, (String) data, ursListener).show();
    }
}
