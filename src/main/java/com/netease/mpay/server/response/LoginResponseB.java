package com.netease.mpay.server.response;

/**
 * The mobile check of the two-page SMS login: the number, the page it opens at (1 SMS, 2 verify
 * code) and the service rules to show when they are not agreed yet.
 */
public class LoginResponseB extends LoginResponseC {
    public String mobile;
    public int page;
    public String serviceRuleUrl;

    public LoginResponseB(String token, boolean registered, boolean serviceRuleAgreed, String mobile, int page, String serviceRuleUrl) {
        super(token, registered, serviceRuleAgreed);
        this.mobile = mobile;
        this.page = page;
        this.serviceRuleUrl = serviceRuleUrl;
    }
}
