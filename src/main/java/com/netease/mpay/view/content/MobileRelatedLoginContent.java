/*
 * Shows the mobile-related login screen by passing its data and listener to a LoginRelatedView
 * made through LoginRelatedView.create, rendered on every show().
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.LoginRelatedView;
import com.netease.mpay.widget.LoginGuide;

import java.util.ArrayList;

public class MobileRelatedLoginContent extends ContentBase {
    /**
     * Adds no state; it lets the content take the view's RelatedInfo as its data type.
     */
    public static class MobileRelatedData extends LoginRelatedView.RelatedInfo {
        public MobileRelatedData(String userId, boolean isUrs, String mobile, ArrayList history) {
            super(userId, isUrs, mobile, history);
        }
    }

    /**
     * Joins the content and view callbacks so the same listener serves both.
     */
    public interface MobileRelatedListener extends ContentCallback, LoginRelatedView.RelatedListener {

    }

    public MobileRelatedLoginContent(Activity activity, MobileRelatedData data, MobileRelatedListener listener, LoginGuide.LayoutHost runnableAssistant) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_related_login2, runnableAssistant);
    }

    @Override
    public void show() {
        LoginRelatedView.create(activity, (LoginRelatedView.RelatedInfo) data, (LoginRelatedView.RelatedListener) listener).render();
    }
}
