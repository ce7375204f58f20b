/*
 * Logs in by showing a QR code and polling the server until the code is scanned and confirmed.
 * onCreate loads the game config, sets skipConfirm from the optional QrLoginCallback and calls
 * loadQrCode. A fetched code is shown in a QrCodeLoginContent while a QrPollingTask repeatedly
 * runs BindRequestTask. Status 1 switches to a result screen, and status 2 with a code runs
 * TokenLoginTask2, whose result is returned or offered for retry. contentView and qrTask hold the
 * live screen and poller, and dismissDialogs stops and clears both before any move to another
 * step, a back, or a reload.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.LoginResultData;
import com.netease.mpay.intent.QrCodeLoginArgs;
import com.netease.mpay.server.response.LoginInfo;
import com.netease.mpay.server.response.LoginResponse;
import com.netease.mpay.server.response.QrCodeInfo;
import com.netease.mpay.server.response.QrFetchResponse;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.task.AccountLoginTask2;
import com.netease.mpay.task.BindRequestTask;
import com.netease.mpay.task.UserInfoTask;
import com.netease.mpay.task.TokenLoginTask2;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.content.QrCodeLoginContent;
import com.netease.mpay.view.content.QrCodeResultContent;
import com.netease.mpay.widget.PollingWidget;

public class QrLoginActivity extends AbstractLoginActivity2 {
  /**
   * Holds either the QrCodeLoginContent or the QrCodeResultContent. interceptBack and showStatus
   * test which one it is.
   */
  private ContentBase contentView;

  /**
   * Optional hook carried in the args. isBackable sets skipConfirm, onDismissed fires on a
   * passed-through back or a Return after a failed login, and onCancelled fires when the QR screen
   * is closed.
   */
  public interface QrLoginCallback {
    boolean isBackable();
    void onDismissed();
    void onCancelled();
  }

  private final QrCodeLoginContent.QrCodeLoginListener qrListener = new QrCodeLoginContent.QrCodeLoginListener() {
    @Override
    public void onOtherAccounts() {
      dismissDialogs();
      openNextStep();
    }

    @Override
    public void onClose() {
      // Calls the superclass interceptBack directly, bypassing this class's override, so closing
      // fires onCancelled and never onDismissed.
      QrLoginActivity.super.interceptBack();
      if (((QrCodeLoginArgs) intentData).qrLoginCallback != null) {
        ((QrCodeLoginArgs) intentData).qrLoginCallback.onCancelled();
      }
    }

    @Override
    public void onBack() {
      dismissDialogs();
      goBack();
    }
  };
  private UserConfig2 configModule;

  private int qrCodeSize;
  private int iconSize;
  private PollingWidget qrTask;
  /**
   * True when no callback is set or the callback says back is allowed. It is also passed to
   * QrCodeLoginContent.
   */
  private boolean skipConfirm;

  public QrLoginActivity(FragmentActivity activity) {
    super(activity);
  }

  /**
   * Safe to call repeatedly, because each field is null-checked and then cleared. The listeners
   * call it before every navigation so a stale poller or view never outlives the screen.
   */
  private void dismissDialogs() {
    if(qrTask != null) {
      qrTask.stop();
      qrTask = null;
    }
    if(contentView != null) {
      contentView.dismiss();
      contentView = null;
    }
  }

  @Override
  public QrCodeLoginArgs parseIntent(Intent intent) {
    return new QrCodeLoginArgs(intent);
  }

  @Override
  public boolean interceptBack() {
    // Back is swallowed (returns true) only while the QR login screen is showing and skipConfirm
    // is false. For example, a callback whose isBackable returns false blocks back on the QR
    // screen, but once polling has switched to the result screen, back passes through and fires
    // onDismissed.
    if (skipConfirm || !(contentView instanceof QrCodeLoginContent)) {
      if(((QrCodeLoginArgs) intentData).qrLoginCallback != null) {
        ((QrCodeLoginArgs) intentData).qrLoginCallback.onDismissed();
      }
      return super.interceptBack();
    }
    return true;
  }

  private AccountStorage storage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    storage = new AccountStorage(activity, ((QrCodeLoginArgs) intentData).getGameId());
    configModule = storage.getGameStorage().getConfig();
    QrLoginCallback callback = ((QrCodeLoginArgs) intentData).qrLoginCallback;
    skipConfirm = (callback == null || callback.isBackable());
    loadQrCode(null);
  }
  /**
   * lastResponse is null for a fresh code. After a failed fetch, Retry passes the previous
   * fetchResponse, or null if the task itself errored.
   */
  private void loadQrCode(QrFetchResponse lastResponse) {
    // Pixel sizes are read from resources once and cached. Later reloads reuse them.
    if (qrCodeSize <= 0 || iconSize <= 0) {
      Resources res = activity.getResources();
      qrCodeSize = res.getDimensionPixelSize(R.dimen.netease_mpay__img_qr_code_size);
      iconSize = res.getDimensionPixelSize(R.dimen.netease_mpay__icon_qr_code_size);
    }
    new UserInfoTask(activity, ((QrCodeLoginArgs) intentData).getGameId(), ((QrCodeLoginArgs) intentData).getUserType(),
        lastResponse, qrCodeSize, iconSize,
        new TaskCallback() {
          public void onQrCodeFetched(QrCodeInfo result) {
            // A reply without a QR code image is treated as a fetch failure. Its fetchResponse is
            // kept so that Retry can pass it back to UserInfoTask.
            if (result.qrCode != null) {
              contentView = new QrCodeLoginContent(activity, result, qrListener, configModule.qrLoginOption, skipConfirm,
                  buildActionItem(configModule));
              contentView.show();
              // Polling takes its interval and the qrCodeId from the fetch response.
              qrTask = new QrPollingTask(activity, result.fetchResponse);
              qrTask.start();
            } else {
              showError(ResourceUtils.getString(activity, R.string.netease_mpay__fetch_qrcode_fail), result.fetchResponse);
            }
          }

          @Override
          public void onSuccess(Object result) {
            onQrCodeFetched((QrCodeInfo) result);
          }

          @Override
          public void onError(TaskCallback.TaskError error, String errorMsg) {
            showError(errorMsg, null);
          }

          // Retry reloads with the given response, and Cancel goes back. Neither button clears
          // contentView or qrTask, so this relies on those already being empty or stale-free.
          private void showError(String errorMsg, final QrFetchResponse lastResponse) {
            getDialog().show(errorMsg
                , ResourceUtils.getString(activity, R.string.netease_mpay__retry)
                , new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    loadQrCode(lastResponse);
                  }
                }
                , ResourceUtils.getString(activity, R.string.netease_mpay__cancel)
                , new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    goBack();
                  }
                }, false);
          }
        }).execute();
  }

  /**
   * Listener for the result screen. isScanning always reports true.
   */
  private QrCodeResultContent.QrCodeResultListener loginListener = new QrCodeResultContent.QrCodeResultListener() {
    @Override
    public void onClose() {
      dismissDialogs();
      openNextStep();
    }

    @Override
    public void onBack() {
      dismissDialogs();
      goBack();
    }

    @Override
    public void onRetry() {
      // The result screen's button fetches a new QR code rather than leaving.
      dismissDialogs();
      // Passing null asks for an entirely new code instead of reusing the old fetch response.
      loadQrCode(null);
    }

    @Override
    public boolean isScanning() {
      return true;
    }
  };
  /**
   * Polls the bind status of one QR code. Each poll builds a BindRequestTask for the code id and
   * hands its response to handleStatus.
   */
  public class QrPollingTask extends PollingWidget {
    QrFetchResponse qrInfo;
    /**
     * Null on the first poll. After each non-null response it holds the status as text (status 1
     * becomes "1") and is sent with the next request.
     */
    String lastStatus = null;

    public QrPollingTask(Activity activity, QrFetchResponse qrInfo) {
      super(activity, qrInfo.pollInterval);
      this.qrInfo = qrInfo;
    }

    @Override
    public boolean onPollResult(Object response) {
      return handleStatus((LoginInfo)response);
    }

    @Override
    public Task createTask(TaskCallback callback) {
      return new BindRequestTask(activity, ((QrCodeLoginArgs) intentData).getGameId(),
          ((QrCodeLoginArgs) intentData).getUserType(), qrInfo.qrCodeId, lastStatus, callback);
    }

    /**
     * A null response, or any status other than 1 or 2, does nothing and returns false. Only a
     * status-2 response carrying a non-empty code returns true, after starting the second-stage
     * login.
     */
    public boolean handleStatus(LoginInfo info) {
      if (info != null) {
        lastStatus = String.valueOf(info.status);
        switch (info.status) {
          case 1:
            showStatus(QrCodeResultContent.QrCodeResultState.LOGIN_QR_CODE_SCANNED);
            break;
          case 2:
            // Status 2 without a code falls through to false, so the caller keeps getting polls.
            if (info.result != null && !TextUtils.isEmpty(info.result.code)) {
              startSecondaryLogin(info.result.code);
              return true;
            }
            break;
        }
      }
      return false;
    }

    @Override
    public void onPollError(TaskCallback.TaskError error, String errMsg) {
      // An expired code stops polling and shows the expired state, whose retry button fetches a
      // new code. Every other error goes to the default PollingWidget handling.
      if (TaskCallback.TaskError.ERR_QR_CODE_EXPIRED == error) {
        stop();
        showStatus(QrCodeResultContent.QrCodeResultState.QR_CODE_EXPIRED);
      } else {
        super.onPollError(error, errMsg);
      }
    }

    private void showStatus(QrCodeResultContent.QrCodeResultState state) {
      // The result screen is created only once. Repeated status-1 polls reuse it and just update
      // its state.
      if (contentView == null || !(contentView instanceof QrCodeResultContent)) {
        contentView = new QrCodeResultContent(QrLoginActivity.this.activity, loginListener);
        contentView.show();
      }
      ((QrCodeResultContent)contentView).showState(state);
    }

    /**
     * Each call runs a fresh TokenLoginTask2 with the same code. A new callback remembers this
     * poller and the code so that Retry can repeat the exchange.
     */
    private void startSecondaryLogin(String code) {
      new TokenLoginTask2(QrLoginActivity.this.activity, ((QrCodeLoginArgs) intentData).getGameId(),
          ((QrCodeLoginArgs) intentData).getUserType(), code, new QrLoginResultCallback(this, code)).execute();
    }

    /**
     * Left empty, so stopping the poller has no extra effect in this class.
     */
    @Override
    public void onStop() {

    }
  }

  /**
   * Carries the poller and the code into the error dialog so that Retry can repeat the token
   * exchange without scanning again.
   */
  class QrLoginResultCallback implements AccountLoginTask2.LoginCallback {
    final QrPollingTask pollingTask;
    final String code;

    public QrLoginResultCallback(QrPollingTask pollingTask, String code) {
      this.pollingTask = pollingTask;
      this.code = code;
    }

    @Override
    public void onSuccess(String encryptedCurrentPrivilegeToken, LoginResponse loginResponse) {
      ((QrCodeLoginArgs) intentData).returnResult(activity, new LoginResultData(encryptedCurrentPrivilegeToken, loginResponse));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String errorMsg) {
      getDialog()
          .show(errorMsg, ResourceUtils.getString(activity, R.string.netease_mpay__retry)
              , new RetryClickListener(this)
              , ResourceUtils.getString(activity, R.string.netease_mpay__return)
              , new ReturnClickListener(this), false);
    }
  }

  class RetryClickListener implements DialogInterface.OnClickListener {
    final QrLoginResultCallback callback;

    public RetryClickListener(QrLoginResultCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Retries only the code-for-login exchange. The QR code is not fetched again and polling is
      // not restarted.
      callback.pollingTask.startSecondaryLogin(callback.code);
    }
  }

  class ReturnClickListener implements DialogInterface.OnClickListener {
    final QrLoginResultCallback callback;

    public ReturnClickListener(QrLoginResultCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Notifies onDismissed, then finishes with an ErrorIntentHandler instead of a login result.
      if (((QrCodeLoginArgs) intentData).qrLoginCallback != null) {
        ((QrCodeLoginArgs) intentData).qrLoginCallback.onDismissed();
      }
      ((QrCodeLoginArgs) intentData).returnResult(activity, new ErrorIntentHandler());
    }
  }
}
