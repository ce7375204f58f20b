package com.netease.mpay.intent;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.server.response.OrderInit;

/**
 * How a pay screen ended and where the flow goes next: the result code (0 success, 1 channel or
 * order error, 2 unknown, 3 logout, 4 cancel) with its PaymentResult and message.
 */
public class PayStep extends ActivityResultData {

    /** Where the screens below the one that ended go on. */
    public enum NextStep {
        /** Leave the payment and hand the result to the game. */
        GAME,
        /** The screen that opened this one shows the order's result. */
        ORDER_RESULT,
        /** Back to the checkstand to pay again. */
        CONTINUE_PAY,
        /** Back to the deposit amount page. */
        CONTINUE_DEPOSIT
    }

    public final NextStep nextStep;
    public final int resultCode;
    public final PaymentResult paymentResult;
    public final String message;
    public final OrderInit.PayChannel channel;
    /** The channel failed and the result page was skipped: the checkstand offers another channel. */
    public final boolean channelFailed;
    /** A failure the channel or the order query reported as final, shown with its own message. */
    public final boolean pollSucceeded;
    public final PaymentCallback.PayData payData;

    public PayStep(NextStep nextStep, int resultCode, PaymentResult paymentResult, String message,
                   OrderInit.PayChannel channel, boolean channelFailed, boolean pollSucceeded,
                   PaymentCallback.PayData payData) {
        this.nextStep = nextStep;
        this.resultCode = resultCode;
        this.paymentResult = paymentResult;
        this.message = message;
        this.channel = channel;
        this.channelFailed = channelFailed;
        this.pollSucceeded = pollSucceeded;
        this.payData = payData;
    }

    /** True when the step goes past the screen that opened the ended one (anywhere but ORDER_RESULT). */
    public boolean isFinished() {
        return nextStep != NextStep.ORDER_RESULT;
    }
}
