package com.netease.mpay.server.response;

/**
 * A reply that carries one string: a ticket, a token, a URL or an order string.
 */
public class AlipayOrderResponse {
    public String data;

    public AlipayOrderResponse(String data) {
        this.data = data;
    }
}
