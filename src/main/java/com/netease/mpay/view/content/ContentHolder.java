package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.MpayConfig;
import com.netease.mpay.SdkFeatureChecker;

/**
 * Keeps one content page on screen and the data it shows; refresh builds the page again (after
 * a rotation or when the window comes back) and binds the same data.
 */
public abstract class ContentHolder {
    private ContentBase content;
    private Object data;

    public abstract ContentBase createContent();

    public abstract void bindData(ContentBase content, Object data);

    public void show(Activity activity, MpayConfig config, Object data) {
        SdkFeatureChecker.applyOrientation(activity, config);
        this.data = data;
        if (content == null) {
            content = createContent();
            content.show();
        }
        bindData(content, data);
    }

    public void refresh(Activity activity, MpayConfig config) {
        if (content == null) {
            return;
        }
        content = null;
        show(activity, config, data);
    }

    public boolean isShowing(Class contentType) {
        return contentType.isInstance(content);
    }

    public void dismiss() {
        if (content != null) {
            content.dismiss();
            content = null;
        }
    }
}
