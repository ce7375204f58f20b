/*
 * Shows a queue dialog with the number of people waiting and the wait time, offering only a cancel
 * button. The constructor builds the content and fills in both values. show displays the dialog
 * centered, updateWaitInfo rewrites the two numbers in place, and dismiss closes it only if it is
 * showing. Because back and outside touches are disabled, the cancel button is the user's only
 * exit: it dismisses the dialog and then calls CancelCallback.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.BaseDialog2;
import com.netease.mpay.widget.SafeClickListener;

public class QueueBoardDialog {
    private BaseDialog2 dialog;
    private TextView waitNumberText;
    private TextView waitTimeText;

    public QueueBoardDialog(final Activity context, long waitNumber, long waitTime, final CancelCallback cancelCallback) {
        dialog = new BaseDialog2(context, ResourceUtils.getStyleId(R.style.NeteaseMpay_AlertDialog));
        dialog.setContentView(R.layout.netease_mpay__queue_board_alert_dialog);
        // With both cancel paths off, only the cancel button or dismiss() closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The layout has two buttons. The negative button and its divider are hidden, and the
        // positive button is relabelled as cancel.
        dialog.findViewById(R.id.netease_mpay__alert_negative).setVisibility(View.GONE);
        dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        Button btnCancel = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(R.string.netease_mpay__cancel);
        btnCancel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (null != dialog) {
                    // The dialog is dismissed before the callback runs.
                    dialog.dismiss();
                }
                if (null != cancelCallback) {
                    cancelCallback.onCancel();
                }
            }
        });
        // Both rows use the same child ids, so each lookup is scoped to its row container rather
        // than to the dialog.
        LinearLayout waitNumberItem = (LinearLayout) dialog.findViewById(R.id.netease_mpay__queue_board_wait_number_item);
        TextView waitNumberTitle = (TextView) waitNumberItem.findViewById(R.id.netease_mpay__queue_board_wait_item_title);
        waitNumberTitle.setText(R.string.netease_mpay__queue_wait_number);
        TextView waitNumberUnit  = (TextView) waitNumberItem.findViewById(R.id.netease_mpay__queue_board_wait_item_unit);
        waitNumberUnit.setText(R.string.netease_mpay__people);
        waitNumberText = (TextView) waitNumberItem.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        // Values are shown as plain decimal numbers, for example 1200, with the unit text beside
        // them.
        waitNumberText.setText(String.valueOf(waitNumber));

        LinearLayout waitTimeItem = (LinearLayout) dialog.findViewById(R.id.netease_mpay__queue_board_wait_time_item);
        TextView waitTimeTitle = (TextView) waitTimeItem.findViewById(R.id.netease_mpay__queue_board_wait_item_title);
        waitTimeTitle.setText(R.string.netease_mpay__queue_wait_time);
        TextView waitTimeUnit = (TextView) waitTimeItem.findViewById(R.id.netease_mpay__queue_board_wait_item_unit);
        waitTimeUnit.setText(R.string.netease_mpay__second);
        waitTimeText = (TextView) waitTimeItem.findViewById(R.id.netease_mpay__queue_board_wait_item_data);
        waitTimeText.setText(String.valueOf(waitTime));
    }

    public void show() {
        if (null != dialog) {
            dialog.show();
            // The window is centered after show; this is skipped when there is no window.
            Window dialogWindow = dialog.getWindow();
            if (null != dialogWindow) {
                dialogWindow.setGravity(Gravity.CENTER);
            }
        }
    }

    public void updateWaitInfo(long waitNumber, long waitTime) {
        // These views are kept from the constructor, so updates change the text in place without
        // rebuilding the dialog.
        if (null != waitNumberText) {
            waitNumberText.setText(String.valueOf(waitNumber));
        }
        if (null != waitTimeText) {
            waitTimeText.setText(String.valueOf(waitTime));
        }
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called once the cancel button has dismissed the dialog.
     */
    public interface CancelCallback {
        void onCancel();
    }
}
