package com.netease.mpay.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.mpay.widget.ViewUtils;

/**
 * The real editor shown in place of a landscape ExpandEditText: it starts from the field's text,
 * hint and input type, and writes every change back to the field.
 */
public class ExpandEditHelper {
    protected final Context context;
    final EditText target;
    private final int maxLength;
    private EditText editor;
    private ViewUtils.EditorActionClickListener editorActionListener;
    private PassPlainStateListener passPlainListener;

    public ExpandEditHelper(Context context, EditText target, int maxLength) {
        this.context = context;
        this.target = target;
        this.maxLength = maxLength;
    }

    protected EditText createEditor() {
        return new EditText(context);
    }

    EditText buildEditor() {
        editor = createEditor();
        editor.setInputType(target.getInputType());
        editor.setHint(target.getHint());
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        if (maxLength > 0) {
            editor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editor.setText(target.getText());
        editor.setSelection(editor.getText().length());
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(target.getText().toString())) {
                    target.setText(s);
                }
            }
        });
        if (editorActionListener != null) {
            editor.setOnEditorActionListener(editorActionListener);
        }
        return editor;
    }

    void releaseEditor() {
        editor = null;
    }

    public void setEditorActionListener(ViewUtils.EditorActionClickListener listener) {
        editorActionListener = listener;
        if (editor != null) {
            editor.setOnEditorActionListener(listener);
        }
    }

    public void setPassPlainStateListener(PassPlainStateListener listener) {
        passPlainListener = listener;
    }

    /**
     * Shows a password field's text plainly or hidden, on the field and on the open editor.
     */
    public void setPassPlain(boolean plain) {
        int type = InputType.TYPE_CLASS_TEXT | (plain ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
        target.setInputType(type);
        if (editor != null) {
            editor.setInputType(type);
            editor.setSelection(editor.getText().length());
        }
        if (passPlainListener != null) {
            passPlainListener.onPassPlainStateChanged(plain);
        }
    }
}
