package com.netease.mpay.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.storage.store.AccountStore;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class UppayHandler {
    private Activity activity;
    private AlertDialogBuilder dialog;

    public UppayHandler(Activity activity) {
        this.activity = activity;
        this.dialog = new AlertDialogBuilder(activity);
    }

    /**
     * A null list means nothing is required, so the check passes. The first package whose lookup
     * throws makes it fail.
     */
    private boolean checkPluginsInstalled(ArrayList<String> arrayList) {
        if (arrayList == null) {
            return true;
        }
        Iterator<String> it = arrayList.iterator();
        while (it.hasNext()) {
            try {
                // A missing package makes getApplicationInfo throw, and any throwable here counts
                // as not installed.
                this.activity.getPackageManager().getApplicationInfo(it.next(), PackageManager.GET_META_DATA);
            } catch (Throwable th) {
                return false;
            }
        }
        return true;
    }

    private void handleUppayScheme(String str) {
        // A missing plugin and a failed openUrl both show the same plugin error. openUrl is not
        // tried at all when a plugin is missing.
        if (!checkPluginsInstalled(new AccountStore(this.activity).getCommonConfig().uppayPackages) || !ViewUtils.openUrl(this.activity, str)) {
            this.dialog.showAlert(ResourceUtils.getString(this.activity, R.string.netease_mpay__uppay_err_plugin), ResourceUtils.getString(this.activity, R.string.netease_mpay__ok));
        }
    }

    public boolean handleUpPayUrl(String str) {
        // A null URL is reported as handled, so the caller does nothing further with it.
        if (str == null) {
            return true;
        }
        if (str.matches("uppay://.*")) {
            handleUppayScheme(str);
            return true;
        } else if (!str.matches("http(s)?://.+\\.apk")) {
            return false;
        } else {
            downloadApkUrl(str);
            return true;
        }
    }

    private void downloadApkUrl(String str) {
        // A failed openUrl shows the download error instead of the plugin error.
        if (!ViewUtils.openUrl(this.activity, str)) {
            this.dialog.showAlert(ResourceUtils.getString(this.activity, R.string.netease_mpay__uppay_err_download), ResourceUtils.getString(this.activity, R.string.netease_mpay__ok));
        }
    }
}
