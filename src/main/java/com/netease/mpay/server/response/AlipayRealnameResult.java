package com.netease.mpay.server.response;

/**
 * A realname verified through Alipay, with the masked name and id number to show.
 */
public class AlipayRealnameResult extends RealnameResult {
    public String maskRealname;
    public String idRegion;
    public String maskIdNum;
    public String verifyTicket;
}
