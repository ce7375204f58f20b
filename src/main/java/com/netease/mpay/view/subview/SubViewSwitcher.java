package com.netease.mpay.view.subview;

import android.app.Activity;
import android.util.SparseArray;

import com.netease.mpay.BaseMpayActivity;
import com.netease.mpay.widget.AnalyticsTracker;

/**
 * Pages of one screen, one shown at a time. A page's view is built on its first switch and kept;
 * each switch names the page for the activity's page tracking.
 */
public abstract class SubViewSwitcher {
    private final SparseArray<SubView> views = new SparseArray<SubView>();
    private int current = -1;

    public abstract String getTitle(int position);

    public abstract SubView createView(int position);

    public SubView getView(int position) {
        return views.get(position);
    }

    public SubView getCurrentView() {
        return views.get(current);
    }

    public void switchTo(int position) {
        SubView view = views.get(position);
        if (view == null) {
            view = createView(position);
            if (view == null) {
                return;
            }
            views.put(position, view);
        }
        SubView last = getCurrentView();
        if (last != null && last != view) {
            last.hide();
        }
        current = position;
        String title = getTitle(position);
        Activity activity = view.getActivity();
        if (title != null && activity instanceof BaseMpayActivity) {
            ((BaseMpayActivity) activity).setPageName(title);
            AnalyticsTracker.getInstance().logPageSwitch2(activity, title);
        }
        view.show();
    }
}
