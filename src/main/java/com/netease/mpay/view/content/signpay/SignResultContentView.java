package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.content.ContentCallback;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The outcome of an auto-renewal sign (and its payment); an unknown outcome can be queried again.
 */
public class SignResultContentView extends ContentBase {
    public enum ResultAction {
        SIGN_ONLY_SUCCESS,
        SIGN_ONLY_FAILURE,
        SIGN_ONLY_UNKNOWN,
        SIGN_PAY_SUCCESS,
        SIGN_PAY_FAILURE,
        SIGN_PAY_UNKNOWN
    }

    public interface ResultActionListener extends ContentCallback {
        void onRequery();
    }

    public SignResultContentView(Activity activity, ResultActionListener listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_pay_content);
    }

    @Override
    public void show() {
        bindTitle();
        rootView.findViewById(R.id.netease_mpay__sign_requery).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ((ResultActionListener) listener).onRequery();
            }
        });
    }

    /**
     * A message from the server replaces the outcome's own text.
     */
    public void setResult(ResultAction result, String message) {
        int text;
        switch (result) {
            case SIGN_ONLY_SUCCESS:
                text = R.string.netease_mpay__sign_success;
                break;
            case SIGN_ONLY_FAILURE:
                text = R.string.netease_mpay__sign_service_error;
                break;
            case SIGN_PAY_SUCCESS:
                text = R.string.netease_mpay__pay_success;
                break;
            case SIGN_PAY_FAILURE:
                text = R.string.netease_mpay__pay_fail;
                break;
            case SIGN_PAY_UNKNOWN:
                text = R.string.netease_mpay__sign_pay_unknown;
                break;
            case SIGN_ONLY_UNKNOWN:
            default:
                text = R.string.netease_mpay__sign_unknown;
                break;
        }
        TextView messageView = (TextView) rootView.findViewById(R.id.netease_mpay__sign_message);
        if (TextUtils.isEmpty(message)) {
            messageView.setText(text);
        } else {
            messageView.setText(message);
        }
        boolean unknown = result == ResultAction.SIGN_ONLY_UNKNOWN || result == ResultAction.SIGN_PAY_UNKNOWN;
        rootView.findViewById(R.id.netease_mpay__sign_requery).setVisibility(unknown ? View.VISIBLE : View.GONE);
    }
}
