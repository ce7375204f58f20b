/*
 * Opens a web page for a URL and waits for it to report back a string. openLink launches
 * WebLinksActivity on the UI thread, passing the account id, the extra data, the tracked config
 * for the account, the LINK_URL type and a LinkCallback. The callback's methods feed setResult,
 * which releases TransferTask.execute in the waiting thread.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ActivityTracker;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.PageIntentData;
import com.netease.mpay.task.AppleLoginTask;

public class WebLinkTask extends TransferTask {

    public interface LinkCallback {
        void onLinkResult(String stringData);

        void onDialogFinish();

        void onSuccess(String data);
    }

    public WebLinkTask(Activity act, String accountId, String extraData) {
        super(act, accountId, extraData);
    }

    public void openLink(final String url) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.WebLinksActivity,
                        new PageIntentData(new IntentData.CommonData(accountId, extraData, ActivityTracker.getInstance().getConfig(accountId)), AppleLoginTask.AppleLoginType.LINK_URL)
                                .setUrl(url)
                                .setLinkCallback(new LinkCallback() {
                                    @Override
                                    public void onLinkResult(String stringData) {
                                        // onLinkResult and onSuccess both pass their string
                                        // straight through as the task's result.
                                        setResult(stringData);
                                    }

                                    @Override
                                    public void onDialogFinish() {
                                        // Setting null makes execute throw MessageException, so a
                                        // dialog that closes without data reaches the caller as an
                                        // error.
                                        setResult(null);
                                    }

                                    @Override
                                    public void onSuccess(String data) {
                                        setResult(data);
                                    }
                                })
                        , null, null);
            }
        });
    }

    @Override
    public void handleInput(Object input) {
        openLink((String) input);
    }

}
