/*
 * Offers a stored account for confirmation before login moves on. onCreate builds an
 * AccountStorage for the intent's game id, loads the device data and the stored record for the
 * user type, and fetches server account text for the record's login type. These three fields are
 * set there and later read by the confirm view's listener. Confirm moves to the next step and
 * cancel acts as a back press. Selecting an option saves it on the record and returns the device
 * id and record as the login result.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginIntent2;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.server.response.AccountInfo2;
import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.module.DeviceDataModule;
import com.netease.mpay.view.content.ConfirmContentView;

public class PassportLoginActivity extends AbstractLoginActivity2 {

  private AccountStorage storage;
  private DeviceDataModule userModule;
  private AccountRecord accountInfo;

  public PassportLoginActivity(FragmentActivity activity) {
    super(activity);
  }

  @Override
  public LoginIntent2 parseIntent(Intent intent) {
    return new LoginIntent2(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    storage = new AccountStorage(activity, ((LoginIntent2) intentData).getGameId());
    userModule = storage.getDeviceStore().load();
    accountInfo = storage.accounts().getAccount(((LoginIntent2) intentData).getUserType());
    // Without device data or a stored record there is nothing to confirm, so the dialog is skipped
    // and the flow moves straight on.
    if (userModule == null || accountInfo == null) {
      openNextStep();
      return;
    }
    AccountInfo2 accounts = ServerApi.load(activity, ((LoginIntent2) intentData).getGameId())
        .getAccountInfo(accountInfo.loginType);
    new ConfirmContentView(activity, accounts.title, accounts.message, accounts.accountOptions,
        new ConfirmContentView.ConfirmContentListener() {
      @Override
      public void onConfirm() {
        openNextStep();
      }

      @Override
      public void onCancel() {
        interceptBack();
      }

      @Override
      public void onSelect(int selectMpayAccount) {
        // The chosen value is stored as the record's platform, and the flag marks that a choice
        // was made. The record is saved for the same user type before the result is returned, so a
        // later load sees the choice.
        accountInfo.platform = selectMpayAccount;
        accountInfo.mpayAccountSelected = true;
        storage.accounts().saveAccount(accountInfo, ((LoginIntent2) intentData).getUserType(), true);
        ((LoginIntent2) intentData).returnResult(activity, new LoginResultData(userModule.deviceId, accountInfo));
      }
    }).show();
  }

}
