/*
 * Runs on the handler thread that PostingRealnameCallback posts to and applies one real-name
 * result. It reads the current account. In check mode it only asks AASProxy for a status check.
 * Otherwise it pushes the account's real-name status, or logs out when no account exists. It then
 * notifies the caller's callback, or, if there is none, tells the auth callback about a newly
 * verified real name.
 */
package com.netease.mpay;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.storage.module.AccountRecord;

class RealnameUpdateTask implements Runnable {

    final PostingRealnameCallback posting;
    final int result;

    public RealnameUpdateTask(PostingRealnameCallback posting, int result) {
        this.posting = posting;
        this.result = result;
    }

    @Override
    public void run() {
        final AccountRecord record = posting.storage.accounts().getAccount(posting.api.userId);
        if (null != record) {
            if (posting.check) {
                // In check mode only the status check runs; the callbacks are not notified.
                if (RealnameCheckTask.NEED_CONTINUE != result) {
                    AASProxy.getInstance().checkRealnameStatus(record.uid, CheckstandFlags.toFlagString(record.flags), null);
                }
                return;
            } else {
                AASProxy.getInstance().updateRealnameStatus(record.uid, CheckstandFlags.toFlagString(record.flags),
                        "", true, posting.needVerify, record.realnameRequired, record.realnameVerified, -1,
                        record.realnameData);
            }
        } else {
            if (posting.check) {
                // Without a record, check mode still requests a status check, passing null for
                // every argument.
                AASProxy.getInstance().checkRealnameStatus(null, null, null);
                return;
            } else {
                posting.api.logout();
            }
        }
        if (null != posting.callback) {
            posting.callback.onFinish(result);
        } else {
            if (null != posting.api.authCallback && null != posting.oldRecord) {
                // onRealNameVerified fires only on a transition: the old record was unverified and
                // the freshly read one is verified. For example, old false and new true fires,
                // while an old true does not. After the logout path, record is null and nothing
                // fires.
                if (!posting.oldRecord.realnameVerified && null != record && record.realnameVerified) {
                    posting.api.authCallback.onRealNameVerified();
                }
            }
        }
    }
}
