package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

/**
 * First page of binding a guest: a mobile number to bind, with the ways to bind another channel
 * instead (shown when there are channels) or to log in with another account.
 */
public class BindView extends SubView {
    public static class BindViewParams {
        final ArrayList selected;
        final ArrayList channels;

        public BindViewParams(ArrayList selected, ArrayList channels) {
            this.selected = selected;
            this.channels = channels;
        }
    }

    public interface BindViewListener extends SubViewListener {
        void onReset();

        void onAccountSelected(String userId);

        boolean hasPendingAction();

        void onLoginOther();
    }

    private EditText mobileEditor;

    public BindView(Activity activity, BindViewParams data, BindViewListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__bind_mobile), data, listener);
    }

    @Override
    public void render() {
        final BindViewParams params = (BindViewParams) data;
        final BindViewListener bindListener = (BindViewListener) listener;
        mobileEditor = (EditText) rootView.findViewById(R.id.netease_mpay__mobile_editor);
        if (params.selected != null && !params.selected.isEmpty() && params.selected.get(0) instanceof String) {
            mobileEditor.setText((String) params.selected.get(0));
        }
        rootView.findViewById(R.id.netease_mpay__bind).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!bindListener.hasPendingAction()) {
                    bindListener.onAccountSelected(mobileEditor.getText().toString().trim());
                }
            }
        });
        View other = rootView.findViewById(R.id.netease_mpay__bind_other);
        other.setVisibility(params.channels != null && !params.channels.isEmpty() ? View.VISIBLE : View.GONE);
        other.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                bindListener.onReset();
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!bindListener.hasPendingAction()) {
                    bindListener.onLoginOther();
                }
            }
        });
    }
}
