package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

import java.util.List;

/**
 * Asks the person to confirm a login: a title, a message, the accounts to choose from (a tap
 * picks one by its index) and confirm / cancel.
 */
public class ConfirmContentView extends ContentBase {
    public interface ConfirmContentListener {
        void onConfirm();

        void onCancel();

        void onSelect(int index);
    }

    private final String title;
    private final String message;
    private final ConfirmContentListener confirmListener;

    public ConfirmContentView(Activity activity, String title, String message, List options, ConfirmContentListener listener) {
        super(activity, options, null, R.layout.netease_mpay__confirm_content);
        this.title = title;
        this.message = message;
        this.confirmListener = listener;
    }

    @Override
    public void show() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__confirm_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.netease_mpay__confirm_message)).setText(message);
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.netease_mpay__confirm_options);
        list.removeAllViews();
        List options = (List) data;
        for (int i = 0; options != null && i < options.size(); i++) {
            final int index = i;
            View row = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_channel_item, list, false);
            row.findViewById(R.id.netease_mpay__login_type_icon).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.netease_mpay__login_type_name)).setText(String.valueOf(options.get(i)));
            row.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    confirmListener.onSelect(index);
                }
            });
            list.addView(row);
        }
        rootView.findViewById(R.id.netease_mpay__confirm_ok).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmListener.onConfirm();
            }
        });
        rootView.findViewById(R.id.netease_mpay__confirm_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                confirmListener.onCancel();
            }
        });
    }
}
