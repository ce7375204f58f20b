/*
 * Presents a non-cancelable modal dialog in which the user types a password, then hands the
 * entered text to an InputCallback. showWithInput must run after construction: it shows the
 * dialog, looks up the views, and wires the close, cancel, confirm, clear and keyboard-action
 * handlers to the one EditText. Confirming goes through submitInput, which first passes the text
 * and the given roleInfo to AppNameUtil.process and then reports the result. The dialog stays open
 * after confirm, so the caller can dismiss it or call showError, which reuses the input container
 * and error label captured in showWithInput.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;

import org.json.JSONObject;

public class PasswordInputDialog extends BaseDialog2 {

    /**
     * onConfirm receives the text after AppNameUtil processing, not always the raw typed value;
     * onCancel fires from the close icon and the cancel button, right before the dialog dismisses
     * itself.
     */
    public interface InputCallback {
        void onConfirm(String password);
        void onCancel();
    }

    /**
     * Both stay null until showWithInput has run, which is why showError checks them before use.
     */
    private TextView errorView;
    private ViewGroup inputLayout;

    public PasswordInputDialog(Activity activity) {
        super(activity, R.style.NeteaseMpay_AlertDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable off, the back key and outside touches cannot close the dialog, so the
        // user leaves through the close or cancel buttons, and both report onCancel.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_input);
    }

    public void showWithInput(String title, final JSONObject roleInfo, final InputCallback callback) {
        // show() must come first because Dialog.onCreate, and with it setContentView, only runs on
        // the first show; findViewById before that would return null.
        super.show();
        inputLayout = findViewById(R.id.netease_mpay__alert_input_layout);
        errorView = findViewById(R.id.netease_mpay__alert_error);
        // Any error text from an earlier showing is hidden again each time the dialog is reopened.
        errorView.setVisibility(View.INVISIBLE);
        findViewById(R.id.netease_mpay__alert_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        }.toListener());
        ((TextView) findViewById(R.id.netease_mpay__alert_title)).setText(title);
        final EditText input = findViewById(R.id.netease_mpay__alert_input);
        final View clearButton = findViewById(R.id.netease_mpay__alert_delete);
        input.setHint(R.string.netease_mpay__input_password_to_verify_urs);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButtonVisibility(input, clearButton);
            }
        });
        // The same confirm action is handed to the keyboard action handler, so the action key and
        // the OK button both submit through submitInput.
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInput(input, roleInfo, callback);
            }
        };
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButtonVisibility(input, clearButton);
            }
        });
        input.setOnEditorActionListener(new ViewUtils.EditorActionClickListener(confirm));
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Emptying the text fires afterTextChanged, which hides the clear button again
                // because the field is now empty.
                input.setText("");
                input.requestFocus();
            }
        }.toListener());

        TextView negative = findViewById(R.id.netease_mpay__alert_negative);
        TextView positive = findViewById(R.id.netease_mpay__alert_positive);

        negative.setText(getContext().getString(R.string.netease_mpay__cancel));
        positive.setText(getContext().getString(R.string.netease_mpay__ok));

        negative.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        }.toListener());
        // Confirm does not dismiss; the dialog stays up so the caller can show an error for a
        // rejected password or close it itself.
        positive.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitInput(input, roleInfo, callback);
            }
        }.toListener());
    }

    /**
     * With a null callback nothing happens and the field is left untouched; otherwise the
     * processed text is written back into the field only when it differs, so the user sees exactly
     * what was submitted.
     */
    private void submitInput(EditText input, JSONObject roleInfo, InputCallback callback) {
        if (callback != null) {
            String inputValue = input.getText().toString();
            String replace = AppNameUtil.process(inputValue, roleInfo);
            if (!TextUtils.equals(inputValue, replace)) {
                input.setText(replace);
            }
            callback.onConfirm(replace);
        }
    }

    /**
     * The clear button shows only when the field has text and has focus; for example "abc" with
     * focus shows it, while "abc" without focus or "" with focus hides it.
     */
    private void updateClearButtonVisibility(EditText input, View clearButton) {

        String value = input.getText().toString();
        if (value.equals("") || !input.isFocused())
            clearButton.setVisibility(View.GONE);
        else
            clearButton.setVisibility(View.VISIBLE);
    }

    public void showError(int errorResId) {
        // Ids of zero or below are treated as "no message" and ignored.
        Context context = errorResId > 0 ? getContext() : null;
        if (context != null) {
            showError(context.getResources().getString(errorResId));
        }
    }

    public void showError(String errorText) {
        // The input border switches to the error background even when errorText is empty; the
        // label is only filled and shown for non-empty text, and before showWithInput nothing
        // changes.
        if (inputLayout != null) {
            inputLayout.setBackgroundResource(R.drawable.netease_mpay__img_bg_input_error);
        }
        if (!TextUtils.isEmpty(errorText) && errorView != null) {
            errorView.setText(errorText);
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
