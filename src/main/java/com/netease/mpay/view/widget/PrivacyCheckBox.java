package com.netease.mpay.view.widget;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/**
 * A check box drawn as two views, one shown while checked and one while not. A tap on either
 * toggles it and tells the listener; setChecked does not.
 */
public class PrivacyCheckBox {
    public interface RuleCheckListener {
        void onCheckChanged(boolean checked);
    }

    private final View selected;
    private final View unselected;
    private boolean checked;
    private RuleCheckListener listener;

    public PrivacyCheckBox(View selected, View unselected, boolean checked) {
        this.selected = selected;
        this.unselected = unselected;
        View.OnClickListener toggle = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                setChecked(!isChecked());
                if (listener != null) {
                    listener.onCheckChanged(isChecked());
                }
            }
        };
        selected.setOnClickListener(toggle);
        unselected.setOnClickListener(toggle);
        setChecked(checked);
    }

    public PrivacyCheckBox setListener(RuleCheckListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        selected.setVisibility(checked ? View.VISIBLE : View.GONE);
        unselected.setVisibility(checked ? View.GONE : View.VISIBLE);
    }
}
