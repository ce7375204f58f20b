package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * First page that prefers the second mobile channel: the number with a login button (the host
 * sends the code), and the other channels below.
 */
public class PreferMobile2View extends OtherLoginView {

    public PreferMobile2View(Activity activity, ChannelListState channelListState, OtherChannelCallback callback) {
        super(activity, channelListState, callback);
    }

    @Override
    public void render() {
        super.render();
        final EditText mobileEditor = (EditText) rootView.findViewById(R.id.netease_mpay__mobile_editor);
        TextView login = (TextView) rootView.findViewById(R.id.netease_mpay__login_get_sms);
        login.setText(R.string.netease_mpay__confirm_login);
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String mobile = mobileEditor.getText().toString().trim();
                ((OtherChannelCallback) listener).onMobileLogin(mobile);
            }
        });
    }
}
