/*
 * Reacts to the buttons on the result view. Back and close both end the flow: polling is cleared
 * and the outcome is either reported to the game or returned as a sign result page. Which one
 * depends on the screen's event and on whether a pay entry was queued. Requery starts a one-off
 * sign or pay status task for the entry matching the event, and its callback feeds the response
 * back into the flow.
 */
package com.netease.mpay.pay.signpay;

import com.netease.mpay.intent.PayStep;
import com.netease.mpay.intent.SignPayIntentData;
import com.netease.mpay.intent.SignPayResultPage;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.task.SignPayTask;
import com.netease.mpay.task.pay.PayFinishQueryTask;
import com.netease.mpay.view.content.signpay.SignResultContentView;

class ViewActionListener implements SignResultContentView.ResultActionListener {
    final SignPayScreen screen;

    public ViewActionListener(SignPayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onBack() {
        performAction();
    }

    @Override
    public void onClose() {
        performAction();
    }

    public void performAction() {
        // Defaults to true when there is no queue, which leads to the pay-unknown notification
        // below.
        boolean hasPayResult = true;
        if (SignPayHandler.SignPayFlow.getQueue(screen.flow) != null) {
            // Must be read before clearAll, since clearing empties the list and would make this
            // false.
            hasPayResult = SignPayHandler.SignPayFlow.getQueue(screen.flow).hasPayResult();
            SignPayHandler.SignPayFlow.getQueue(screen.flow).clearAll();
        }

        PayResultNotifier notifier = new PayResultNotifier(screen.flow.handler.activity, SignPayHandler.getSignGameData(screen.flow.handler));
        PayStep.NextStep nextStep = PayStep.NextStep.GAME;
        SignPayResultPage.ResultType resultType = null;
        // Pay outcomes notify the game directly and return; sign outcomes only choose a page type.
        switch (screen.event.viewState) {
            case SIGN_ONLY_SUCCESS:
                resultType = SignPayResultPage.ResultType.SUCCESS;
                break;
            case SIGN_ONLY_FAILURE:
                resultType = SignPayResultPage.ResultType.FAILURE;
                break;
            case SIGN_PAY_SUCCESS:
                notifier.notifySuccess(nextStep);
                return;
            case SIGN_PAY_UNKNOWN:
                notifier.notifyUnknownChannel(nextStep);
                return;
            case SIGN_PAY_FAILURE:
                notifier.notifyChannelError(nextStep, null);
                return;
            case SIGN_ONLY_UNKNOWN:
            default:
                resultType = SignPayResultPage.ResultType.UNKNOWN;
                break;
        }
        // With a pay entry queued, a sign-only outcome still reports pay as unknown. For example,
        // SIGN_ONLY_SUCCESS with a pay entry sends notifyUnknownChannel instead of a SUCCESS page.
        if (hasPayResult) {
            new PayResultNotifier(screen.flow.handler.activity, SignPayHandler.getPayGameData(screen.flow.handler)).notifyUnknownChannel(nextStep);
        } else if (resultType != null) {
            new SignPayResultPage(resultType).sendResult(screen.flow.handler.activity);
        }
    }

    @Override
    public void onRequery() {
        // Resolving the entry also stops its automatic poller and any poller before it, so the
        // manual query does not run alongside them.
        SignPayHandler.ResultEntry entry = SignPayScreen.getResultEntry(screen);
        if (entry == null) {
            return;
        }
        switch (entry.type) {
            case SIGN_RESULT:
                // The true flag is passed here, while the automatic pollers pass false.
                new SignPayTask(screen.flow.handler.activity,
                        ((SignPayIntentData) SignPayHandler.getSignOrderData(screen.flow.handler)).getGameId(),
                        ((SignPayIntentData) SignPayHandler.getSignAccountData(screen.flow.handler)).getUserType(),
                        true,
                        new SignResultCallback(this, entry)).execute();
                break;
            case PAY_RESULT:
                new PayFinishQueryTask(screen.flow.handler.activity,
                        ((SignPayIntentData) SignPayHandler.getPayOrderData(screen.flow.handler)).getGameId(),
                        ((SignPayIntentData) SignPayHandler.getFlowData(screen.flow.handler)).getUserType(),
                        (String) entry.value,
                        true,
                        new PayResultCallback(this)).execute();
                break;
        }
    }
}
