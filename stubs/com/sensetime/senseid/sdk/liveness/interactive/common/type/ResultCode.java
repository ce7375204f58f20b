// Stand-in for the SenseTime liveness SDK's result codes.
package com.sensetime.senseid.sdk.liveness.interactive.common.type;

public enum ResultCode {
    STID_E_INVALID_ARGUMENTS
}
