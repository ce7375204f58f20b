package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.content.ContentCallback;

/**
 * The wait while the auto-renewal sign and its payment are queried.
 */
public class SignPayContentView extends ContentBase {
    public enum QueryMode {
        QUERY_SIGN_ONLY,
        QUERY_PAY_ONLY,
        QUERY_SIGN_THEN_PAY,
        QUERY_PAY_AFTER_SIGN
    }

    public SignPayContentView(Activity activity, ContentCallback listener) {
        super(activity, null, listener, R.layout.netease_mpay__sign_pay_content);
    }

    @Override
    public void show() {
        bindTitle();
        rootView.findViewById(R.id.netease_mpay__sign_requery).setVisibility(View.GONE);
    }

    /**
     * The sign is waited for first (sign only, sign then pay), then the payment.
     */
    public void setQueryMode(QueryMode mode) {
        boolean sign = mode == QueryMode.QUERY_SIGN_ONLY || mode == QueryMode.QUERY_SIGN_THEN_PAY;
        ((TextView) rootView.findViewById(R.id.netease_mpay__sign_message)).setText(
                sign ? R.string.netease_mpay__sign_wait_result : R.string.netease_mpay__pay_wait_paying);
    }
}
