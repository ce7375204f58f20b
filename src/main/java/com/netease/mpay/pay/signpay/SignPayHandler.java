/*
 * Coordinates the status polling and screens that follow a sign request and an optional pay order.
 * SignPayFlow owns a ResultQueue holding at most one sign entry followed by at most one pay entry,
 * each with its own PollingWidget. Showing the polling screen starts the next entry not yet
 * polled, and a settled result swaps in the result screen. The handler keeps one flow, created
 * lazily by getFlow, and refreshes whichever screen that flow holds on focus and configuration
 * changes. Entry state moves from INIT to POLLING to QUERIED, and the queue's pending state picks
 * the query mode the polling view displays.
 */
package com.netease.mpay.pay.signpay;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SignPayIntentData;
import com.netease.mpay.server.response.PayQueryResponse;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignQueryResponse;
import com.netease.mpay.task.SignPayTask;
import com.netease.mpay.task.core.Task;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayFinishQueryTask;
import com.netease.mpay.view.content.ContentBase;
import com.netease.mpay.view.content.ContentCallback;
import com.netease.mpay.view.content.ContentHolder;
import com.netease.mpay.view.content.signpay.SignPayContentView;
import com.netease.mpay.view.content.signpay.SignResultContentView;
import com.netease.mpay.widget.PollingWidget;

import java.util.ArrayList;

public abstract class SignPayHandler extends SignPayBaseFlow {

    /**
     * Single flow per handler; getFlow creates it on the first call and keeps it from then on.
     */
    private SignPayFlow flow;

    public SignPayHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // Re-applies the display config to the current screen when the window regains focus;
        // before the first screen exists it does nothing.
        if (hasFocus && flow != null && flow.screen != null) {
            flow.screen.refresh(activity, ((SignPayIntentData) intentData).getConfig());
        }
    }

    @Override
    public boolean interceptBack() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (flow != null && flow.screen != null) {
            flow.screen.refresh(activity, ((SignPayIntentData) intentData).getConfig());
        }
    }

    /**
     * The channel and payId only matter on the first call. For example, a later getFlow(null, id)
     * still returns the flow built with the earlier sign method and its queue.
     */
    public SignPayFlow getFlow(SignMethodsResp.SignMethod channel, String payId) {
        if (flow == null) {
            flow = new SignPayFlow(channel, payId);
        }
        return flow;
    }

    public class SignPayFlow {
        /**
         * Lets the screens, the listener and the callbacks reach the activity and the toast
         * helpers.
         */
        final SignPayHandler handler = SignPayHandler.this;
        /**
         * Entries are added in a fixed order, sign first and then pay, which getPendingState
         * relies on when it reads index 0 and index 1.
         */
        private ResultQueue queue = new ResultQueue();
        /**
         * Holder currently shown: either the polling view or a SignPayScreen; it is replaced when
         * the other kind is needed.
         */
        private ContentHolder screen;

        private SignPayFlow(final SignMethodsResp.SignMethod channel, final String payId) {
            // A sign entry is queued only when a sign method is given. Its poller treats a
            // response that lists this method as settled.
            if (channel != null) {
                queue.entries.add(new ResultEntry(ResultType.SIGN_RESULT, channel, new PollingWidget(activity, ((SignPayIntentData) intentData).pollConfig) {
                    @Override
                    public boolean onPollResult(Object result) {
                        // Passes on whether handleSignResult found the queued method in the polled
                        // response.
                        return onSignResult((SignQueryResponse) result);
                    }

                    @Override
                    public void onTimeout() {
                        // When polling for the signature times out, the sign-unknown result is
                        // shown rather than an error.
                        showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_ONLY_UNKNOWN));
                    }

                    @Override
                    public Task createTask(TaskCallback callback) {
                        // Automatic poll query: it passes false here, while the manual requery in
                        // ViewActionListener passes true.
                        return new SignPayTask(activity,
                                ((SignPayIntentData) getPayTokenData(SignPayHandler.this)).getGameId(),
                                ((SignPayIntentData) getSignUserData(SignPayHandler.this)).getUserType(),
                                false,
                                callback);
                    }

                    public boolean onSignResult(SignQueryResponse s) {
                        return handleSignResult(s, channel);
                    }
                }));
            }
            // A pay entry is queued only for a non-empty payId, and always after any sign entry.
            if (!TextUtils.isEmpty(payId)) {
                queue.entries.add(new ResultEntry(ResultType.PAY_RESULT, payId, new PollingWidget(activity, ((SignPayIntentData) intentData).pollConfig) {
                    @Override
                    public boolean onPollResult(Object result) {
                        return onPayResult((PayQueryResponse) result);
                    }

                    @Override
                    public void onTimeout() {
                        // When polling for payment times out, the pay-unknown result is shown.
                        showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_UNKNOWN));
                    }

                    @Override
                    public Task createTask(TaskCallback callback) {
                        return new PayFinishQueryTask(activity,
                                ((SignPayIntentData) getSignPhaseData(SignPayHandler.this)).getGameId(),
                                ((SignPayIntentData) getPayPhaseData(SignPayHandler.this)).getUserType(),
                                payId,
                                false,
                                callback);
                    }

                    public boolean onPayResult(PayQueryResponse c) {
                        return handlePayResult(c);
                    }
                }));
            }
        }

        /**
         * These static accessors let the screen and the callbacks reach a given flow's private
         * queue and result handlers.
         */
        public static ResultQueue getQueue(SignPayFlow flow) {
            return flow.queue;
        }

        public static boolean deliverSignResult(SignPayFlow flow, SignQueryResponse s, SignMethodsResp.SignMethod channel) {
            return flow.handleSignResult(s, channel);
        }

        public static boolean deliverPayResult(SignPayFlow flow, PayQueryResponse c) {
            return flow.handlePayResult(c);
        }

        /**
         * Replaces a result screen with the polling view, or reuses the polling view if it is
         * already shown. It then starts the next pending entry and displays the query mode that
         * matches the queue's state.
         */
        public void showSignPay() {
            // A screen of the other kind is dismissed first, so the flow holds only one screen at
            // a time.
            if (screen != null && !screen.isShowing(SignPayContentView.class)) {
                screen.dismiss();
                screen = null;
            }
            if (screen == null) {
                screen = new ContentHolder() {
                    @Override
                    public SignPayContentView createContent() {
                        return new SignPayContentView(activity, new ContentCallback() {
                            // Back and close both stop every poller, empty the queue and send a
                            // back result to the activity.
                            private void closeFlow() {
                                if (queue != null) {
                                    queue.clearAll();
                                }
                                new BackEvent().sendResult(activity);
                            }

                            @Override
                            public void onBack() {
                                closeFlow();
                            }

                            @Override
                            public void onClose() {
                                closeFlow();
                            }
                        });
                    }

                    @Override
                    public void bindData(ContentBase v, Object data) {
                        bindResult((SignPayContentView) v, (SignPayContentView.QueryMode) data);
                    }

                    public void bindResult(SignPayContentView v, SignPayContentView.QueryMode s) {
                        v.setQueryMode(s);
                    }
                };
            }
            // poll must run before getPendingState. With sign and pay queued, the first call
            // starts sign, leaves pay in INIT and gives QUERY_SIGN_THEN_PAY. A later call stops
            // sign and starts pay, which gives QUERY_PAY_AFTER_SIGN.
            if (queue != null) {
                queue.poll(((SignPayIntentData) getSignData(SignPayHandler.this)).pollTimeout);
                screen.show(activity, ((SignPayIntentData) getPayData(SignPayHandler.this)).getConfig(), queue.getPendingState());
            }
        }

        /**
         * Replaces the polling view with a SignPayScreen for this event. If a result view is
         * already shown, it is reused and shown with the new event.
         */
        public void showResult(final ViewEvent result) {
            if (screen != null && !screen.isShowing(SignResultContentView.class)) {
                screen.dismiss();
                screen = null;
            }
            if (screen == null) {
                screen = new SignPayScreen(this, result);
            }
            screen.show(activity, ((SignPayIntentData) getSignTokenData(SignPayHandler.this)).getConfig(), result);
        }

        /**
         * A response is settled only when it lists the queued method's id. If the pay entry is
         * still INIT, showSignPay stops the sign poller and starts pay polling; otherwise sign
         * success is shown. Returns false when unsettled, so requery callers can show an unknown
         * toast.
         */
        private boolean handleSignResult(SignQueryResponse s, SignMethodsResp.SignMethod channel) {
            boolean havePendingResult = false;
            if (s != null && channel != null && s.findMethod(channel.id) != null) {
                havePendingResult = true;
                if (queue != null && queue.hasPending()) {
                    showSignPay();
                } else {
                    showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_ONLY_SUCCESS));
                }
            }
            return havePendingResult;
        }

        /**
         * Only a success or a failure status settles payment. Null or any other status returns
         * false and leaves the screen unchanged. The failure screen carries the server's message.
         */
        private boolean handlePayResult(PayQueryResponse c) {
            if (c == null) {
                return false;
            } else {
                if (c.isSuccess()) {
                    showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_SUCCESS));
                    return true;
                } else if (c.isFailed()) {
                    showResult(new ViewEvent(SignResultContentView.ResultAction.SIGN_PAY_FAILURE).withMessage(c.message));
                    return true;
                } else {
                    return false;
                }

            }
        }
    }

    /**
     * Result view state plus an optional message; withMessage changes this same instance and
     * returns it for chaining.
     */
    public static class ViewEvent {
        SignResultContentView.ResultAction viewState;
        String message;

        public ViewEvent(SignResultContentView.ResultAction viewState) {
            this.viewState = viewState;
            message = null;
        }

        public ViewEvent withMessage(String message) {
            this.message = message;
            return this;
        }
    }

    /**
     * Ordered list of poll entries. hasPending, hasPayResult, clearAll and poll are synchronized
     * on the queue; findEntry and getPendingState are not.
     */
    public static class ResultQueue {
        ArrayList<ResultEntry> entries = new ArrayList<ResultEntry>();

        // Stops every entry up to and including the first one of the given type.
        public ResultEntry findEntry(ResultType type) {
            if (entries != null) {
                for (ResultEntry entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    boolean typeMatch = entry.type == type;
                    // Each entry visited, including the match, is marked QUERIED and stopped, so a
                    // manual requery also halts automatic polling. If no entry has the type, every
                    // entry ends up stopped and null is returned.
                    entry.state = PollState.QUERIED;
                    if (entry.poller != null) {
                        entry.poller.stop();
                    }
                    if (typeMatch) {
                        return entry;
                    }
                }
            }
            return null;
        }

        /**
         * Two entries mean sign then pay, and the mode depends on whether the pay entry has left
         * INIT. A single entry maps by its type. An empty queue returns null.
         */
        public SignPayContentView.QueryMode getPendingState() {
            ResultEntry first = (entries != null && entries.size() > 0) ? entries.get(0) : null;
            ResultEntry second = (entries != null && entries.size() > 1) ? entries.get(1) : null;
            if (first != null && second != null) {
                if (second.state != PollState.INIT) {
                    return SignPayContentView.QueryMode.QUERY_PAY_AFTER_SIGN;
                } else {
                    return SignPayContentView.QueryMode.QUERY_SIGN_THEN_PAY;
                }
            } else if (first != null) {
                if (first.type == ResultType.SIGN_RESULT) {
                    return SignPayContentView.QueryMode.QUERY_SIGN_ONLY;
                } else if (first.type == ResultType.PAY_RESULT) {
                    return SignPayContentView.QueryMode.QUERY_PAY_ONLY;
                }
            }
            return null;
        }

        public synchronized boolean hasPending() {
            if (entries == null) {
                return false;
            }
            for (ResultEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                // True while any entry has never been started; POLLING or QUERIED entries do not
                // count.
                if (PollState.INIT == entry.state) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reports whether a pay entry exists at all, whatever its state; after clearAll this
         * returns false.
         */
        public synchronized boolean hasPayResult() {
            if (entries == null) {
                return false;
            }
            for (ResultEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                if (ResultType.PAY_RESULT == entry.type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Stops and detaches each poller, then empties the list, so later poll, hasPending and
         * getPendingState see an empty queue.
         */
        public synchronized void clearAll() {
            if (entries != null) {
                for (ResultEntry entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    if (entry.poller != null) {
                        entry.poller.stop();
                        entry.poller = null;
                    }
                }
                entries.clear();
            }
        }

        // Starts polling the first entry not yet polled; entries before it are stopped.
        public synchronized void poll(long timeout) {
            if (entries == null || entries.size() == 0) {
                return;
            }
            for (ResultEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                if (PollState.INIT == entry.state) {
                    entry.state = PollState.POLLING;
                    entry.poller.setTimeout(timeout);
                    entry.poller.start();
                    break;
                } else {
                    // Entries already started or queried are forced to QUERIED and their pollers
                    // stopped before the next one starts. If none is INIT, every entry ends up
                    // stopped.
                    entry.state = PollState.QUERIED;
                    entry.poller.stop();
                }
            }
        }
    }

    /**
     * value holds the SignMethod for sign entries and the payId String for pay entries, and
     * callers cast it to match. A new entry starts in INIT.
     */
    public static class ResultEntry {
        ResultType type;
        Object value;
        PollingWidget poller;
        PollState state;

        public ResultEntry(ResultType type, Object value, PollingWidget poller) {
            this.type = type;
            this.value = value;
            this.poller = poller;
            this.state = PollState.INIT;
        }
    }

    public enum ResultType {
        SIGN_RESULT,
        PAY_RESULT
    }

    /**
     * INIT means not yet polled, POLLING means its poller was started, and QUERIED means it was
     * stopped by a later poll or by findEntry.
     */
    public enum PollState {
        INIT,
        POLLING,
        QUERIED
    }

    /**
     * Each of the following IntentData accessors returns the same intentData field; they differ
     * only in name.
     */
    public static IntentData getSignData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignOrderData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignAccountData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayOrderData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayAccountData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignGameData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayGameData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignTokenData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayTokenData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignUserData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayUserData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getSignPhaseData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getPayPhaseData(SignPayHandler that) {
        return that.intentData;
    }

    public static IntentData getFlowData(SignPayHandler that) {
        return that.intentData;
    }

    /**
     * These four toast helpers also all forward to the same toast call.
     */
    public static void showSignToast(SignPayHandler that, String msg) {
        that.toast(msg);
    }

    public static void showPayToast(SignPayHandler that, String msg) {
        that.toast(msg);
    }

    public static void showSignErrorToast(SignPayHandler that, String msg) {
        that.toast(msg);
    }

    public static void showPayErrorToast(SignPayHandler that, String msg) {
        that.toast(msg);
    }
}
