package com.netease.mpay.server.response;

/**
 * Whether an order's auto-renewal agreement is signed yet.
 */
public class SignStatusResp {
    public Status status = new Status();
    public OrderInit order;

    /** The agreement's state: signed, or still to sign before the order is paid. */
    public static class Status {
        public boolean signed;
    }
}
