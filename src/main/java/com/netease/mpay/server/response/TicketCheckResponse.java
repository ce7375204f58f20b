package com.netease.mpay.server.response;

/**
 * A login ticket the server accepted: the account it belongs to.
 */
public class TicketCheckResponse {
    public String userId;

    public TicketCheckResponse(String userId) {
        this.userId = userId;
    }
}
