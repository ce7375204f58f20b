/*
 * Screen for setting a password on a mobile account. render shows a title with the formatted
 * number when one is given, builds a PasswordEditor, and wires one listener to both the editor and
 * the set button. That listener validates the typed password and calls either onSetPass with it or
 * onError with a message.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.view.widget.PasswordEditor;
import com.netease.mpay.widget.SafeClickListener;

public class SetPassView extends SubView {

    private PasswordEditor passEditor;

    public SetPassView(Activity activity,
                         String mobile,
                         SetPassListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_set_pass), mobile, listener);
    }

    @Override
    public void render() {
        TextView title = (TextView) rootView.findViewById(R.id.netease_mpay__title);
        String mobileContent = (String) data;
        // A null or empty mobile hides the title instead of formatting an empty number.
        if (!TextUtils.isEmpty(mobileContent)) {
            title.setText(ResourceUtils.getString(activity, R.string.netease_mpay__set_pass_title, AccountUtils.toDisplayPhone(mobileContent)));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // Shared by the editor and the set button, so both run the same checks.
        SafeClickListener clickListener = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String password = SetPassView.getPassEditor(SetPassView.this).getText();
                String error = null;
                // Checks run in a fixed order: empty, then characters, then length. For example,
                // "abc 1234" fails on the space, and "abc12" passes the character check but fails
                // the length check.
                if (password.equals("")) {
                    error = ResourceUtils.getString(activity, R.string.netease_mpay__login_input_password);
                } else if(! isLegalPassword(SetPassView.this, password)){
                    error = ResourceUtils.getString(activity, R.string.netease_mpay__login_err_password_illeagal_character);
                }else if(password.length() < 6 || password.length() > 16){
                    error =  ResourceUtils.getString(activity, R.string.netease_mpay__login_err_password_size);
                }else {
                    ((SetPassListener) listener).onSetPass(password);
                    // A valid password returns here, so onError is reached only after one of the
                    // three checks has assigned an error.
                    return;
                }

                ((SetPassListener) listener).onError(error);
            }
        }.toListener();

        // Editor options come from the stored common config, as in the password login view.
        passEditor = new PasswordEditor(rootView.findViewById(R.id.netease_mpay__pass_editor), clickListener, new AccountStore(activity).getCommonConfig().passwordEditorOption);
        passEditor.setHint(ResourceUtils.getString(activity, R.string.netease_mpay__set_mobile_pass_hint));

        rootView.findViewById(R.id.netease_mpay__set).setOnClickListener(clickListener);
    }

    /**
     * Static wrapper that delegates to the instance check.
     */
    public static boolean isLegalPassword(SetPassView view,String pwd){
        return view.hasOnlyPrintable(pwd);
    }

    /**
     * Accepts only character codes 33 to 126, the printable ASCII range without the space. Any
     * space, control character or non-ASCII character such as Chinese text fails.
     */
    private boolean hasOnlyPrintable(String pwd){
        char[] chars = pwd.toCharArray();
        for(char ch: chars){
            if(ch<33 || ch>126){
                return false;
            }
        }
        return true;
    }

    /**
     * Static accessor used by the click listener to read the editor's text.
     */
    public static PasswordEditor getPassEditor(SetPassView view) {
        return view.passEditor;
    }

    public interface SetPassListener extends SubViewListener {
        void onSetPass(String password);
    }
}
