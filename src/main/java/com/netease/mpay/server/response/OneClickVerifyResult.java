package com.netease.mpay.server.response;

import java.util.ArrayList;

/**
 * A verified mobile number of a one-click login: whether it has an account, the ticket the login
 * goes on with, the guide text to show and the accounts related to the number.
 */
public class OneClickVerifyResult {
    public String mobile;
    public boolean registered;
    public String ticket;
    public String guideText;
    public ArrayList<RelatedAccounts.Account> relatedAccounts;
}
