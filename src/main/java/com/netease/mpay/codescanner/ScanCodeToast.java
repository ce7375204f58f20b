package com.netease.mpay.codescanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.widget.toast.NotificationOffToast;
import com.netease.mpay.widget.toast.ToastInfo;

/**
 * Keeps at most one toast in a static field; each show cancels the previous toast first.
 */
public abstract class ScanCodeToast {
    private volatile static Toast toast = null;

    public static void show(final Context context, String text, final int xOffsetDp, final int yOffsetDp) {
        // Null or empty text shows nothing and leaves the current toast alone.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        final Context ctx;
        if (context instanceof Activity) {
            // The localized context inflates the view, while the toast itself is created with the
            // caller's context.
            ctx = ResourceUtils.resolveActivity((Activity) context);
        } else {
            ctx = context;
        }

        if (toast != null) {
            cancel();
        }

        toast = showToast(context, createToastView(ctx, text, xOffsetDp, yOffsetDp));

        // 10s 自动消失
        final int hashcode = toast.hashCode();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 限制，只有当前 toast 到时，才执行 cancel。
                if (getCurrentToast() != null && hashcode == getCurrentToast().hashCode()) {
                    cancel();
                }
            }
        }, 1000 * 10);
    }

    private static Toast showToast(Context context, ToastInfo toastHolder) {
        NotificationOffToast toast = new NotificationOffToast(context, false);
        int gravity = 0;
        final int xOffset = toastHolder.getXOffset();
        final int yOffset = toastHolder.getYOffset();
        // Both offsets 0 centre the toast. Only x 0 puts it top-centre, y px down. Only y 0 puts
        // it left-centre. Both non-zero leave gravity 0. The offsets are passed on unchanged.
        if (yOffset == 0 && xOffset == 0) {
            gravity = Gravity.CENTER;
        } else if (xOffset == 0) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (yOffset == 0) {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }

        toast.setGravity(gravity, toastHolder.getXOffset(), toastHolder.getYOffset());
        toast.setView(toastHolder.getView());
        toast.show();
        return toast;
    }

    private static ToastInfo createToastView(final Context context, final String text, final int xOffsetDpSource, final int yOffsetDpSource) {

        return new ToastInfo() {
            private final int xOffsetDp = xOffsetDpSource;
            private final int yOffsetDp = yOffsetDpSource;

            @Override
            public int getXOffset() {
                return xOffsetDp;
            }

            @Override
            public int getYOffset() {
                return yOffsetDp;
            }

            @Override
            public View getView() {
                // The view is inflated again on every getView call.
                final View contentView  = LayoutInflater.from(context).inflate(R.layout.netease_mpay__login_scan_code_login_toast, null, false);
                View content = contentView.findViewById(R.id.netease_mpay__login_scan_code_toast_layout);
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                // The width is fixed to the max-width dimension, whatever the text length.
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.netease_mpay__login_scan_code_toast_max_width);
                content.setLayoutParams(layoutParams);

                TextView tip = contentView.findViewById(R.id.netease_mpay__login_scan_code_toast);
                tip.setText(text);
                return contentView;
            }
        };

    }

    /**
     * Nulling the field after cancel makes the 10 s timer check fail for this toast.
     */
    public static synchronized void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static Toast getCurrentToast() {
        return toast;
    }
}
