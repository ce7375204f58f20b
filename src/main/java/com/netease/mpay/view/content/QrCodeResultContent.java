/*
 * Shows the result of a QR code scan as one of two panels, scanned or expired, inside the scan
 * result layout. show() creates the view cache, so it must run before showState. showState asks
 * the cache for the panel of the given state; the cache hides every other cached panel and shows
 * this one. Each panel's texts and button label are set per state, and the button calls onRetry on
 * the listener.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;

import java.util.HashMap;
import java.util.Map;

public class QrCodeResultContent extends ContentBase {

    public interface QrCodeResultListener extends ContentCallback {
        void onRetry();
        boolean isScanning();
    }

    /**
     * Each state maps to its own panel id in the layout.
     */
    public enum QrCodeResultState {
        LOGIN_QR_CODE_SCANNED,
        QR_CODE_EXPIRED,
    };

    /**
     * Null until show() runs; a new cache on each show() forgets which panels were shown before.
     */
    private QrCodeResultViewCache viewCache;

    public QrCodeResultContent(Activity activity, QrCodeResultListener listener) {
        // No data object; everything shown comes from resources.
        super(activity, null, listener, R.layout.netease_mpay__qrcode_scan_result);
    }

    public void showState(QrCodeResultState state) {
        Button button;
        switch (state) {
            case LOGIN_QR_CODE_SCANNED: {
                // Both panels use the same child ids, so looking them up under the returned root
                // keeps the two apart.
                ViewGroup root = viewCache.findView(R.id.netease_mpay__qrcode_scanned_success);
                ((TextView) root.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__scan_qrcode_success);
                ((TextView) root.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__confirm_on_mobile);
                button = (Button) root.findViewById(R.id.netease_mpay__ok);
                button.setText(R.string.netease_mpay__retry_scan);
                break;
            }
            case QR_CODE_EXPIRED: {
                ViewGroup root = viewCache.findView(R.id.netease_mpay__qrcode_expired);
                ((TextView) root.findViewById(R.id.netease_mpay__result_text)).setText(R.string.netease_mpay__scan_qrcode_expired);
                ((TextView) root.findViewById(R.id.netease_mpay__description_text)).setText(R.string.netease_mpay__refresh_qrcode);
                button = (Button) root.findViewById(R.id.netease_mpay__ok);
                button.setText(R.string.netease_mpay__refresh);
                break;
            }
            // Not reached with the two current constants; it leaves button null, so no click
            // listener is set.
            default:
                button = null;
                break;
        }

        if (button != null) {
            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (null != listener) {
                        ((QrCodeResultListener) listener).onRetry();
                    }
                }
            }.build());
        }
    }

    @Override
    public void show() {
        // With no listener, false is passed.
        setIgnored((null != listener) ? ((QrCodeResultListener) listener).isScanning() : false);
        viewCache = new QrCodeResultViewCache();
    }

    public class QrCodeResultViewCache {
        /**
         * Panels shown so far, keyed by view id; the map is created on the first findView.
         */
        HashMap<Integer, ViewGroup>views;

        private QrCodeResultViewCache() {
        }

        /**
         * The view id must exist in the current layout, or setVisibility below fails.
         */
        public ViewGroup findView(int viewId) {
            if (null == views) {
                views = new HashMap<Integer, ViewGroup>();
            }

            ViewGroup view = views.get(viewId);
            if (null == view) {
                // A panel is looked up in the activity only the first time; after that the cached
                // instance is reused.
                view = (ViewGroup)activity.findViewById(viewId);
            }

            // Only panels already in the map are hidden. For example, findView(expired) after
            // findView(scanned) hides the scanned panel and shows the expired one; a panel never
            // passed here keeps its layout visibility.
            for (Map.Entry<Integer, ViewGroup> entry : views.entrySet()) {
                if (null != entry && viewId != entry.getKey()) {
                    ViewGroup v = entry.getValue();
                    if (null != v) {
                        v.setVisibility(View.GONE);
                    }
                }
            }

            //将待显示页面显示出来
            view.setVisibility(View.VISIBLE);
            // Storing after the loop keeps the current panel out of this call's hiding pass; the
            // next call with another id hides it.
            views.put(viewId, view);

            return view;
        }
    }
}
