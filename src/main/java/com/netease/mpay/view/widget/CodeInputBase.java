package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.widget.ViewUtils;

/**
 * A code field with a clear button (shown while there is text); the keyboard's action key
 * submits the code.
 */
public abstract class CodeInputBase {
    protected final EditText editor;
    private final View clearView;

    public CodeInputBase(EditText editor, View clearView, View.OnClickListener submitListener) {
        this.editor = editor;
        this.clearView = clearView;
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CodeInputBase.this.editor.setText("");
            }
        });
        if (submitListener != null) {
            editor.setOnEditorActionListener(new ViewUtils.EditorActionClickListener(submitListener));
        }
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearView();
            }
        });
        updateClearView();
    }

    private void updateClearView() {
        clearView.setVisibility(editor.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public String getCode() {
        return editor.getText().toString().trim();
    }

    public void setHint(String hint) {
        editor.setHint(hint);
    }
}
