package com.netease.mpay.server.response;

/**
 * An account's status as the server sees it: its real-name state with a message, the deposit
 * balance, and the flags and counts saved with the account. A field the reply leaves out is null.
 */
public class RealnameStatusResponse {
    public int status;
    public String message;
    public Boolean realnameVerified;
    public Boolean paymentAllowed;
    public Integer ageLevel;
    public Integer balance;
    public Boolean flagOne;
    public Boolean flagTwo;
    public Boolean flagThree;
    public Integer countOne;
    public Integer countTwo;
    public String textValue;
}
