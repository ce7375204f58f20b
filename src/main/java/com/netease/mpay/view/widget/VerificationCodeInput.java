/*
 * Drives a six-cell code display from one hidden EditText. Each text change flows through
 * dispatchText and onCodeChanged into formatCode, which fills the cells and trims the code to six
 * characters. Once six characters are present and no submit is pending, submitting is set and
 * onSubmit runs. The delete key is handled here rather than by the EditText, and the editor action
 * submits manually or reports onIncomplete. Subclasses supply onSubmit and onIncomplete; reset
 * clears the state and is also called at the end of the constructor.
 */
package com.netease.mpay.view.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AnalyticsTracker;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.ViewUtils;

public abstract class VerificationCodeInput {

    /**
     * Holds one displayed character; either the character view or the placeholder is visible,
     * never both.
     */
    public static class CodeCell {
        TextView    charView;
        View        placeholderView;

        public CodeCell(View root) {
            charView = (TextView) root.findViewById(R.id.netease_mpay__verification_code_text);
            placeholderView = root.findViewById(R.id.netease_mpay__verification_code_placeholder);
        }

        public void showChar(Character character) {
            charView.setText(String.valueOf(character));
            charView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        }

        public void showPlaceholder() {
            charView.setText("");
            charView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The count of six is relied on by formatCode and by both submit checks.
     */
    private final CodeCell[]    cells = new CodeCell[6];

    private final EditText      editor;

    private String              code;
    private String              hintText;
    private boolean             submitting;

    public VerificationCodeInput(View root) {
        this.cells[0] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_0));
        this.cells[1] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_1));
        this.cells[2] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_2));
        this.cells[3] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_3));
        this.cells[4] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_4));
        this.cells[5] = new CodeCell(root.findViewById(R.id.netease_mpay__verification_code_number_5));

        this.editor = (EditText) root.findViewById(R.id.netease_mpay__editor);
        // The cursor is hidden because the cells, not the editor, show the input.
        this.editor.setCursorVisible(false);
        this.editor.clearFocus();

        this.editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                dispatchText(editable.toString());
            }
        });

        this.editor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Consumes delete even when the code is empty, so the editor's own deletion never
                // runs. For example, code "1234" is dispatched as "123". Clearing submitting lets
                // retyping to six characters submit again.
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_DEL == keyCode) {
                    if (!TextUtils.isEmpty(code)) {
                        submitting = false;
                        dispatchText(AppNameUtil.safeSubstring(code, 0, code.length() - 1));
                        // Writing the trimmed code back triggers afterTextChanged with equal text,
                        // which onCodeChanged ignores.
                        editor.setText(code);
                        editor.setSelection(code.length());
                    }
                    return true;
                }
                return false;
            }
        });

        this.editor.setOnEditorActionListener(new ViewUtils.EditorActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second submit. After a submit, submitting stays true until reset() or a
                // delete clears it.
                if (submitting) {
                    return;
                }

                String code = editor.getText().toString();
                // A short code such as "12345" calls onIncomplete instead of submitting.
                if (TextUtils.isEmpty(code) || 6 != code.length()) {
                    onIncomplete();
                } else {
                    submitting = true;
                    onSubmit(code);
                }
            }
        }));

        this.editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(hintText)) {
                        AnalyticsTracker.getInstance().logTrackedPage(v.getContext(), hintText);
                    }
                }
            }
        });

        reset();
    }

    private void dispatchText(String txt) {
        onCodeChanged(txt);
    }

    private void onCodeChanged(String newCode) {
        // Skips repeat dispatches of unchanged text, such as the echo from setText in the delete
        // handler and in reset.
        if (TextUtils.equals(newCode, this.code)) {
            return;
        }

        // Input longer than six characters, such as "1234567", is stored as "123456", although the
        // editor still holds the full text.
        this.code = formatCode(newCode);
        // Auto-submits once. The expanded editor is closed before onSubmit runs.
        if (!submitting && 6 == this.code.length()) {
            submitting = true;

            if (editor instanceof ExpandEditText) {
                ((ExpandEditText) editor).stopExpand();
            }

            onSubmit(code);
        }
    }

    public void setHintText(String text) {
        this.hintText = text;
    }

    public abstract void onSubmit(String code);

    public abstract void onIncomplete();

    public void reset() {
        submitting = false;
        // formatCode("") resets every cell to its placeholder. The following setText("") is then
        // ignored by onCodeChanged because the code is already "".
        code = formatCode("");
        editor.setText("");
    }

    // Shows the first six characters in the cells and returns them
    private String formatCode(String newCode) {
        // Works on at most six characters, so cells[i] stays within the array.
        int length = Math.min(newCode.length(), 6);

        for (int i = 0; i < length; ++i) {
            char c = newCode.charAt(i);
            cells[i].showChar(c);
        }

        for (int i = length; i < 6; ++i) {
            cells[i].showPlaceholder();
        }

        return TextUtils.isEmpty(newCode) ? "" : AppNameUtil.safeSubstring(newCode, 0, length);
    }
}
