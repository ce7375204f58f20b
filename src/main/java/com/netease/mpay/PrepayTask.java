/*
 * Gates the prepay flow when run is invoked. It loads the game config and the current account from
 * AccountStorage, then stops with a log line if prepay is disabled, the api is logging out, the
 * login type is invalid, or the real-name rules fail. Otherwise it saves the account and either
 * runs a security-state check first (login type 7) or starts the prepay directly.
 */
package com.netease.mpay;

import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.consts.LoginTypeNames;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.SecurityStateTask;

class PrepayTask implements ActivityTracker.PermissionGrantedAction {

    final MpayApi api;
    final String productCode;
    final Integer requestCode;

    public PrepayTask(MpayApi api, String productCode, Integer requestCode) {
        this.api = api;
        this.productCode = productCode;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        {
            AccountStorage storage = new AccountStorage(api.activity, api.gameId);
            if (!storage.getGameStorage().getConfig().prepayEnabled) {
                Logger2.log("Prepay Channel Closed");
                return;
            }

            // ar is dereferenced without a null check, so an account must exist for api.userId.
            AccountRecord ar = storage.accounts().getAccount(api.userId);
            if (api.isLoggingOut() || !LoginTypeNames.isValid(ar.loginType)) {
                Logger2.log("LOGOUT");
                return;
            }

            // Real-name rules apply only when the account requires real-name; both an unverified
            // account and a verified but invalid one are refused.
            if (ar.realnameRequired && !ar.realnameVerified) {
                Logger2.log("unrealname cannot prepay");
                return;
            }
            if (ar.realnameRequired && ar.isRealnameInvalid()) {
                Logger2.log("invalid realname cannot prepay");
                return;
            }

            // The account is written back under api.userId before either prepay path begins.
            storage.accounts().saveAccount(ar, api.userId, true);

            // Login type 7 checks the security state before prepaying.
            if (7 == ar.loginType) {
                // PrepayCallback starts the prepay only on a verified result; a logout result ends
                // the flow.
                new SecurityStateTask(api.activity, api.channel, api.gameId, productCode,
                        new PrepayCallback(this, ar), ar, requestCode).execute();
            } else {
                MpayApi.startPrepay(api, productCode, ar, requestCode);
            }
        }
    }
}
