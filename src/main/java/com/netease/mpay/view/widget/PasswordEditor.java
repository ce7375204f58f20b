package com.netease.mpay.view.widget;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

/**
 * Password field of a pass_editor block. The keyboard's done key submits like the page's button;
 * with plainSwitch on, a switch beside the field shows or hides the typed password.
 */
public class PasswordEditor {
    private final EditText editor;

    public PasswordEditor(View root, final View.OnClickListener onSubmit, boolean plainSwitch) {
        editor = (EditText) root.findViewById(R.id.netease_mpay__password);
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE || onSubmit == null) {
                    return false;
                }
                onSubmit.onClick(v);
                return true;
            }
        });
        final TextView switchView = (TextView) root.findViewById(R.id.netease_mpay__password_plain);
        switchView.setVisibility(plainSwitch ? View.VISIBLE : View.GONE);
        switchView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boolean plain = (editor.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
                editor.setInputType(InputType.TYPE_CLASS_TEXT | (plain ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                editor.setSelection(editor.getText().length());
                switchView.setText(plain ? R.string.netease_mpay__password_hide : R.string.netease_mpay__password_show);
            }
        });
    }

    public String getText() {
        return editor.getText().toString();
    }

    public void setHint(String hint) {
        editor.setHint(hint);
    }

    public void clear() {
        editor.setText("");
    }
}
