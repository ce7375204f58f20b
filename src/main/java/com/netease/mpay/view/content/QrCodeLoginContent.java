/*
 * Fills the QR code login layout from a QrCodeInfo: the code image, an optional icon, a tip line
 * and a link to other accounts. The tip comes from the server response when it is not empty;
 * otherwise it is one of two default strings formatted with the app name. The defaultTips flag
 * picks that string and the link label. Clicking the link calls onOtherAccounts on the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.LoginGuide;
import com.netease.mpay.widget.SafeClickListener;

public class QrCodeLoginContent extends ContentBase {
    public interface QrCodeLoginListener extends ContentCallback {
        void onOtherAccounts();
    }

    /**
     * Picks between the two default tip strings and between the two link labels.
     */
    private final boolean defaultTips;
    /**
     * Passed to setIgnored in show().
     */
    private final boolean hasOtherAccounts;
    public QrCodeLoginContent(Activity activity, QrCodeInfo data, QrCodeLoginListener listener, boolean defaultTips, boolean hasOtherAccounts, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data, listener, R.layout.netease_mpay__login_qrcode, runnableAssistant);
        this.defaultTips = defaultTips;
        this.hasOtherAccounts = hasOtherAccounts;
    }

    @Override
    public void show() {
        setIgnored(hasOtherAccounts);

        ImageView qrcode = (ImageView) activity.findViewById(R.id.netease_mpay__img_qr_code);
        // The QR bitmap is set and shown without a null check; only the icon is optional.
        qrcode.setImageBitmap(((QrCodeInfo)data).qrCode);
        qrcode.setVisibility(View.VISIBLE);

        ImageView icon = (ImageView) activity.findViewById(R.id.netease_mpay__icon_qr_code);
        Bitmap bmp = ((QrCodeInfo)data).icon;
        // A missing icon hides the view with GONE, so no empty slot is left.
        if (null != bmp) {
            icon.setImageBitmap(bmp);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        TextView tips = (TextView) activity.findViewById(R.id.netease_mpay__qr_code_tips);
        // Server-supplied tips take priority; the app name is looked up only when they are empty
        // or null.
        if (!TextUtils.isEmpty(((QrCodeInfo)data).fetchResponse.tips)) {
            tips.setText(((QrCodeInfo)data).fetchResponse.tips);
        } else {
            String appName = AppNameUtil.getAppName(activity);

            if (defaultTips) {
                tips.setText(ResourceUtils.getString(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default, appName));
            }
            else {
                tips.setText(ResourceUtils.getString(activity, R.string.netease_mpay__login_qr_code_login_scan_tips_default2, appName));
            }
        }

        TextView text = (TextView) activity.findViewById(R.id.netease_mpay__login_with_netease_channel);
        if (defaultTips) {
            text.setText(R.string.netease_mpay__login_qr_code_login_other_accounts);
        }
        else {
            text.setText(R.string.netease_mpay__login_with_other_accounts);
        }
        // Nothing happens on click when the listener is null.
        text.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (null != listener) {
                    ((QrCodeLoginListener) listener).onOtherAccounts();
                }
            }
        }.build());
    }
}
