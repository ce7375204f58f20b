package com.netease.mpay.server.response;

public class RealnameTicket {
    public final String ticket;

    public RealnameTicket(String ticket) {
        this.ticket = ticket;
    }
}
