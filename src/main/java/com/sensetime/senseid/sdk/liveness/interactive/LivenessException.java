package com.sensetime.senseid.sdk.liveness.interactive;

/**
 * Thrown when a liveness setting is refused; carries the status that says why.
 */
public class LivenessException extends Exception {
    private final ResultStatus mStatus;

    public LivenessException(ResultStatus status) {
        super(status.getMessage());
        mStatus = status;
    }
}
