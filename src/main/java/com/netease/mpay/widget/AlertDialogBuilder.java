package com.netease.mpay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;

/**
 * The message, confirm and list dialogs of the SDK's screens, and their toasts. A builder shows one
 * dialog at a time: showing another closes the one it showed before. After setActionParams, each
 * dialog shown and each button click is reported to AnalyticsTracker under that page name.
 */
public class AlertDialogBuilder {
    private final Context context;
    private final boolean dismissOnClick;
    private Dialog current;
    private String actionPage;
    private String positiveAction;
    private String negativeAction;

    public AlertDialogBuilder(Context context) {
        this(context, true);
    }

    /**
     * With dismissOnClick false the buttons leave the dialog open, and the caller dismisses it.
     */
    public AlertDialogBuilder(Context context, boolean dismissOnClick) {
        this.context = context;
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Closes the dialog shown last and forgets the tracking names.
     */
    public void init() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
        setActionParams(null, null, null);
    }

    public AlertDialogBuilder setActionParams(String page, String positive, String negative) {
        actionPage = page;
        positiveAction = positive;
        negativeAction = negative;
        return this;
    }

    public void show(String message) {
        showAlert(message, ResourceUtils.getString(context, R.string.netease_mpay__ok));
    }

    public void showAlert(String message, String button) {
        showAlert(message, button, null);
    }

    public void showAlert(String message, String button, DialogInterface.OnClickListener listener) {
        show(message, button, listener, null, null, false);
    }

    public void show(String message, String positive, DialogInterface.OnClickListener positiveListener,
                     String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        display(create(message, positive, positiveListener, negative, negativeListener, cancelable));
    }

    /**
     * Builds the dialog that show(...) would show, without showing it. A null negative text leaves
     * one button.
     */
    public Dialog create(String message, String positive, DialogInterface.OnClickListener positiveListener,
                         String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return build(R.layout.netease_mpay__login_alert_dialog_with_title, null, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /**
     * A titled two-button dialog in the given layout (which has the title, message, button and divider
     * views of the standard one); the dismiss listener may be null.
     */
    public void showWithTitle(String title, String message, String positive, DialogInterface.OnClickListener positiveListener,
                              String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable,
                              DialogInterface.OnDismissListener dismissListener, int layoutId) {
        Dialog dialog = build(layoutId, title, message, positive, positiveListener, negative, negativeListener, cancelable);
        dialog.setOnDismissListener(dismissListener);
        display(dialog);
    }

    /**
     * A titled dialog with the lines one below the other and an OK button.
     */
    public void showMessage(String title, String[] lines) {
        display(build(R.layout.netease_mpay__login_alert_dialog_with_title, title, TextUtils.join("\n", lines), ResourceUtils.getString(context, R.string.netease_mpay__ok),
                null, null, null, true));
    }

    public void showItems(String[] items, DialogInterface.OnClickListener listener) {
        display(new AlertDialog.Builder(context).setItems(items, listener).create());
    }

    public void showToast(String text) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text in a small window y pixels below the top of the screen, x pixels from the left
     * edge, or centred when x is negative. A touch outside closes it.
     */
    public void showTooltip(String text, int x, int y) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(24, 16, 24, 16);
        view.setBackgroundColor(0xEE333333);
        view.setTextColor(0xFFFFFFFF);
        Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(R.style.NeteaseMpay_AlertDialog));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.TOP | (x < 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        lp.x = Math.max(x, 0);
        lp.y = y;
        dialog.getWindow().setAttributes(lp);
        display(dialog);
    }

    private Dialog build(int layoutId, String title, String message, String positive, DialogInterface.OnClickListener positiveListener,
                         String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(R.style.NeteaseMpay_AlertDialog));
        dialog.setContentView(layoutId);
        dialog.setCancelable(cancelable);
        TextView titleView = dialog.findViewById(R.id.netease_mpay__alert_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.netease_mpay__alert_message)).setText(message);
        bindButton(dialog, R.id.netease_mpay__alert_positive, positive, positiveListener,
                DialogInterface.BUTTON_POSITIVE, positiveAction);
        if (negative == null) {
            dialog.findViewById(R.id.netease_mpay__alert_negative).setVisibility(View.GONE);
            dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        } else {
            bindButton(dialog, R.id.netease_mpay__alert_negative, negative, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE, negativeAction);
        }
        return dialog;
    }

    private void bindButton(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener,
                            final int which, final String action) {
        TextView button = dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                AnalyticsTracker.getInstance().trackButtonClick(context, actionPage, action);
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }

    /**
     * Nothing is shown over a finishing activity, whose window is going away.
     */
    private void display(Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = dialog;
        dialog.show();
        AnalyticsTracker.getInstance().logPageSwitch2(context, actionPage);
    }
}
