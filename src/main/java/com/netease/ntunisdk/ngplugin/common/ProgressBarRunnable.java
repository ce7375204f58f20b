/*
 * Runnable that drives a ContentLoadingProgressBar by a fixed action code: 0 hides it, 1 shows it,
 * 2 sets it GONE and any other value sets it VISIBLE.
 */
package com.netease.ntunisdk.ngplugin.common;

import androidx.core.widget.ContentLoadingProgressBar;

public final class ProgressBarRunnable implements Runnable {
    public final int action;
    public final ContentLoadingProgressBar progressBar;

    public ProgressBarRunnable(ContentLoadingProgressBar clpb, int act) {
        this.action = act;
        this.progressBar = clpb;
    }

    @Override
    public final void run() {
        // Codes 0 and 1 go through the bar's own hide and show, while the rest set visibility
        // directly; run it on the view's thread.
        switch (this.action) {
            case 0:
                this.progressBar.hide();
                break;
            case 1:
                this.progressBar.show();
                break;
            case 2:
                this.progressBar.setVisibility(android.view.View.GONE);
                break;
            default:
                this.progressBar.setVisibility(android.view.View.VISIBLE);
                break;
        }
    }
}
