/*
 * Runs a server-side waiting queue before a transfer continues, polling the queue endpoint and
 * showing a wait board until the server reports success or something fails. startTransfer builds
 * one HttpCallback and posts the first request with no prior response. Each response either
 * finishes the task through completeWith or updates the board, and onFinish sends the next request
 * while queue data is held. completeWith is the only place that sets the result; it sets a flag so
 * later responses are ignored, stores the TransferResult and closes the board.
 */
package com.netease.mpay.server.transfer;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.server.CheckstandFlags;
import com.netease.mpay.server.request.queue.QueueRequest;
import com.netease.mpay.server.response.queue.QueueResponse;
import com.netease.mpay.view.widget.QueueBoardDialog;
import com.netease.mpay.widget.UiDispatcher;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.net.HttpException;
import com.netease.mpay.widget.net.HttpMethods;
import com.netease.mpay.widget.net.HttpMethods.HttpCallback;
import com.netease.mpay.widget.net.HttpRequest;

import org.json.JSONException;

public class QueueTask extends TransferTask {

    private final String networkErrorMessage;
    /**
     * Set once completeWith runs. It is read and written under the QueueTask class lock, so
     * responses arriving after completion are dropped.
     */
    private Boolean cancelled;
    /**
     * Saved from the "enter" response; its key and baseUrl address every follow-up request.
     */
    private QueueResponse queueInfo;
    /**
     * Created on the first queue response that is shown, reused for later updates, and created and
     * dismissed on the UI thread.
     */
    private QueueBoardDialog queueDialog;
    private HttpCallback queueCallback;

    public QueueTask(Activity act, String accountId, String extraData) {
        super(act, accountId, extraData);
        this.networkErrorMessage = ResourceUtils.getString(act, R.string.netease_mpay__network_err_server_status);
        this.queueInfo = null;
        this.queueDialog = null;
        this.queueCallback = null;
        this.cancelled = Boolean.FALSE;
    }

    public void startTransfer(final String key) {
        queueCallback = new HttpCallback() {
            @Override
            public boolean hasResult() {
                return getResult() != null;
            }

            @Override
            public synchronized void onResponse(int statuscode, String body) {
                synchronized (QueueTask.class) {
                    // Responses that arrive after completion, including after a user cancel from
                    // the board, are discarded here.
                    if (cancelled) {
                        return;
                    }
                }
                try {
                    if (CheckstandFlags.isSuccessStatus(statuscode)) {
                        final QueueResponse queueRsp = new QueueResponse(body);
                        // "success" finishes with the server's data, "enter" saves queue data and
                        // shows the board, and "queuing" only refreshes the board. Any other
                        // status fails with the server's own error message.
                        if (TextUtils.equals(queueRsp.status, "success")) {
                            completeWith(new TransferResult.ResultBuilder().success(queueRsp.successData));
                        } else if (TextUtils.equals(queueRsp.status, "enter")) {
                            // For example, an "enter" reply with waitNumber 120 is saved here. The
                            // next request uses its key and baseUrl. A "queuing" reply with
                            // waitNumber 80 then updates the board to 80, and a "success" reply
                            // completes the task.
                            queueInfo = queueRsp;
                            showQueueBoard(activity, queueRsp.waitNumber, queueRsp.waitTime);
                        } else if (TextUtils.equals(queueRsp.status, "queuing")) {
                            showQueueBoard(activity, queueRsp.waitNumber, queueRsp.waitTime);
                        } else {
                            completeWith(new TransferResult.ResultBuilder().failure(queueRsp.errorMessage));
                        }
                    } else {
                        // A non-success HTTP status and an unparsable body both report the generic
                        // network error message.
                        completeWith(new TransferResult.ResultBuilder().failure(networkErrorMessage));
                    }
                } catch (JSONException e) {
                    completeWith(new TransferResult.ResultBuilder().failure(networkErrorMessage));
                }
            }

            @Override
            public void onFinish() {
                // Polls again while queue data is saved. If no "enter" response has been seen, for
                // example when the first reply was "queuing", the task fails with the network
                // error.
                if (queueInfo != null && queueCallback != null) {
                    sendRequest(key, queueInfo, queueCallback);
                } else {
                    completeWith(new TransferResult.ResultBuilder().failure(networkErrorMessage));
                }
            }

            @Override
            public void onError() {
                completeWith(new TransferResult.ResultBuilder().failure(networkErrorMessage));
            }

            private void showQueueBoard(final Activity act, final long num, final long time) {
                // Skipped when the activity is finishing; no board appears then, but responses are
                // still handled.
                if (ViewUtils.isFinishing(act)) return;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (queueDialog == null) {
                            // The board's cancel ends the task with a cancel result, which also
                            // stops onResponse from handling further replies.
                            queueDialog = new QueueBoardDialog(activity, num,time, new QueueBoardDialog.CancelCallback() {
                                @Override
                                public void onCancel() {
                                    completeWith(new TransferResult.ResultBuilder().cancel());
                                }
                            });
                            queueDialog.show();
                        } else {
                            queueDialog.updateWaitInfo(num, time);
                        }
                    }
                });
            }
        };

        // The first request carries no previous response, so QueueRequest uses only the key passed
        // in.
        UiDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sendRequest(key, null, queueCallback);
            }
        });
    }

    private void sendRequest(String key, QueueResponse response, HttpCallback callback) {
        QueueRequest request = new QueueRequest(key);
        if (response != null) {
            request.setKeyAndBaseUrl(response.key, response.baseUrl);
        }
        try {
            // An HttpException while starting the request ends the task with the network error;
            // every other outcome arrives through the callback.
            HttpMethods.getInstance().execute(new HttpRequest(request.getMethod()
                    , request.getUrl(activity, accountId), request.getHeaders(activity)
                    , request.getBody(activity, accountId, extraData, null))
                    .setConnectTimeout(10000)
                    .setReadTimeout(30000)
                    .setCallback(callback));
        } catch (HttpException e) {
            completeWith(new TransferResult.ResultBuilder().failure(networkErrorMessage));
        }
    }

    private void completeWith(TransferResult result) {
        synchronized (QueueTask.class) {
            // Set before setResult so that any response arriving afterwards is dropped by
            // onResponse.
            cancelled = Boolean.TRUE;
        }
        setResult(result);
        // The board is dismissed on the UI thread, and the activity is checked again there because
        // it may have started finishing after the post.
        if (!ViewUtils.isFinishing(activity) && queueDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ViewUtils.isFinishing(activity)) return;
                    if (queueDialog != null) {
                        queueDialog.dismiss();
                        queueDialog = null;
                    }
                }
            });
        }
    }

    @Override
    public void handleInput(Object input) {
        startTransfer((String) input);
    }

}
