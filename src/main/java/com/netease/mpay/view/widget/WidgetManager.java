package com.netease.mpay.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Shows one expanded editor at a time, over the top of the window, for a landscape field that
 * cannot take focus itself.
 */
public class WidgetManager {
    private static final WidgetManager INSTANCE = new WidgetManager();

    private ExpandEditHelper current;
    private PopupWindow popup;

    public static WidgetManager getInstance() {
        return INSTANCE;
    }

    public void startExpand(ExpandEditText field, ExpandEditHelper helper) {
        if (helper == current) {
            return;
        }
        dismiss();
        if (field.getWindowToken() == null) {
            return;
        }
        final EditText editor = helper.buildEditor();
        popup = new PopupWindow(editor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        current = helper;
        ExpandEditText.updateFocused(field, true);
        popup.showAtLocation(field.getRootView(), Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        editor.requestFocus();
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void stopExpand(ExpandEditHelper helper) {
        if (helper != null && helper == current) {
            dismiss();
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        finish();
    }

    private void finish() {
        if (current != null) {
            current.releaseEditor();
            ExpandEditText.updateFocused(current.target, false);
        }
        current = null;
        popup = null;
    }
}
