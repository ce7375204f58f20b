/*
 * Listener for the security-state check that PrepayTask runs for login type 7. On a verified
 * result it starts the prepay with the task's api, product code and request code and the account
 * record captured before the check.
 */
package com.netease.mpay;

import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.SecurityStateTask;

class PrepayCallback implements SecurityStateTask.SecurityStateListener {

    final PrepayTask prepay;
    final AccountRecord record;

    public PrepayCallback(PrepayTask prepay, AccountRecord record) {
        this.prepay = prepay;
        this.record = record;
    }

    @Override
    public void onVerified() {
        MpayApi.startPrepay(prepay.api, prepay.productCode, record, prepay.requestCode);
    }

    /**
     * A logout result starts no prepay and does nothing further here.
     */
    @Override
    public void onLogout() {
    }
}
