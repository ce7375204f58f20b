/*
 * Shows a web page locked to portrait and reloads it whenever navigation moves the WebView to an
 * older history entry whose URL contains payment_manage. onCreate fixes the orientation in both
 * the activity and the page config before starting the load, and each page start then goes through
 * checkReload.
 */
package com.netease.mpay.pay.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.WebLinkHandler;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

/**
 *
 * 支付管理页
 *
 */
public class PaymentManagePage extends WebLinkHandler {

    /**
     * -999 is never a real history index, so the first page start always counts as a move.
     */
    private int lastPageIndex = -999;

    public PaymentManagePage(FragmentActivity activity) {
        super(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkFeatureChecker.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((PageIntentData) intentData).getConfig().mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

        startLoad();
    }

    @Override
    public boolean interceptBack() {
        Logger2.debug("PaymentManageAct: onBackPressed");

        return super.interceptBack();
    }

    /**
     * Acts once per change of history index: logs the move, records the new index, and reloads
     * only payment_manage URLs that are not the newest entry. For example, with 3 entries, index 1
     * reloads and index 2 does not.
     */
    private void checkReload( WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        WebBackForwardList history = view.copyBackForwardList();
        int listSize = history.getSize();
        int pageIndex = history.getCurrentIndex();

        StringBuilder checkOut = StringBuildHelper.newBuilderWithInt("PaymentManageAct: checkReload: listSize:", listSize, ", from page").
                append(lastPageIndex).append(" to page").append(pageIndex).append("\n");
        StringBuildHelper.appendAndLog(checkOut, url);

        // An unchanged index is not a history move; this also stops the reload issued below from
        // starting another reload at the same index.
        if (lastPageIndex == pageIndex) {
            return;
        }

        lastPageIndex = pageIndex;

        if (!url.contains("payment_manage")) {
            return;
        }

        //当前页不是历史中的最后一页时重新加载
        if (pageIndex < listSize - 1) {
            Logger2.debug("PaymentManageAct: checkReload: reload");
            view.reload();
        }
    }

    /**
     * Base handling runs first, then the reload check sees the URL being started.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        StringBuildHelper.logPair("PaymentManageAct: onPageStarted: ", url);
        super.onPageStarted(view, url, favicon);
        checkReload(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        StringBuildHelper.logPair("PaymentManageAct: onPageFinished: ", url);
        super.onPageFinished(view, url);
    }
}
