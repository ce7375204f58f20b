package com.netease.mpay.server.response;

/**
 * The signed parameters that open the wallet SDK for the current player.
 */
public class BindCardResponse {
    public String accountType;
    public String clientLoginId;
    public String clientLoginToken;
    public String accountId;
    public String platformSign;
    public String appPlatformId;
    public String orderPlatformId;
    public long platformSignExpireTime;
    public long clientTimeStamp;
    public String bizParamInfo;
}
