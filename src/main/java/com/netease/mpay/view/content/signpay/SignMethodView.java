package com.netease.mpay.view.content.signpay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.pay.SignMethodsQueryTask;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.widget.SafeClickListener;

/**
 * The list of sign methods to choose from. Back leaves without a choice (onRecharge), close leaves
 * the sign (onOpenWallet).
 */
public class SignMethodView extends ContentBase {

    public interface Callback {
        /** Whether the methods' icons are loaded. */
        boolean isLoadable();

        void onRecharge();

        void loadImage(ImageView dst, String imgUrl, int defaultResId, int radiusInDp);

        void onOpenWallet();

        void onMethodDetail(int methodId);

        void onSignTimeout(int authed);

        void onMethodSelected(String methodId);
    }

    private final Callback callback;

    public SignMethodView(Activity activity, Callback callback) {
        super(activity, null, null, R.layout.netease_mpay__sign_methods);
        this.callback = callback;
    }

    @Override
    public void show() {
        rootView.findViewById(R.id.netease_mpay__title_back).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onRecharge();
            }
        });
        rootView.findViewById(R.id.netease_mpay__title_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callback.onOpenWallet();
            }
        });
    }

    public void update(SignMethodsQueryTask.Result result) {
        ViewGroup list = (ViewGroup) rootView.findViewById(R.id.netease_mpay__sign_methods);
        list.removeAllViews();
        if (result == null || result.signMethodsResp == null) {
            return;
        }
        for (final SignMethodsResp.SignMethod method : result.signMethodsResp.signMethods) {
            View item = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__sign_method_item, list, false);
            ((TextView) item.findViewById(R.id.netease_mpay__sign_method_name)).setText(method.name);
            ImageView icon = (ImageView) item.findViewById(R.id.netease_mpay__sign_method_icon);
            if (callback.isLoadable()) {
                callback.loadImage(icon, method.iconUrl, R.drawable.netease_mpay__img_pay_channel_default, 32);
            } else {
                icon.setImageResource(R.drawable.netease_mpay__img_pay_channel_default);
            }
            item.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callback.onMethodSelected(method.id);
                }
            });
            list.addView(item);
        }
    }
}
