/*
 * Shows the set-password screen; the data is just the username, and show() renders a SetPassView
 * with it and the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.SetPassView;

public class SetPasswordContent extends ContentBase {
    public interface SetPasswordListener extends ContentCallback, SetPassView.SetPassListener{

    }

    /**
     * The username is stored as the content's data and cast back to String in show().
     */
    public SetPasswordContent(Activity activity, String username, SetPasswordListener listener) {
        super(activity, username ,listener, R.layout.netease_mpay__mobile_set_pass);
    }

    @Override
    public void show() {
        setIgnored(false);
        new SetPassView(activity, (String) data, (SetPassView.SetPassListener) listener).render();
    }
}
