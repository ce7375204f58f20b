// Stand-in for the NetEase wallet (epay) SDK's result event.
package com.netease.epay.sdk.base.event;

/** The outcome of one wallet call. */
public class EpayEvent {
    public String code;
    public boolean isSucc;
    public String desp;

    public EpayEvent(String code, boolean isSucc, String desp) {
        this.code = code;
        this.isSucc = isSucc;
        this.desp = desp;
    }
}
