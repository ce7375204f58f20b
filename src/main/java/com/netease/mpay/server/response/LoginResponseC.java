package com.netease.mpay.server.response;

/**
 * What the server says of a mobile number before an SMS login: whether it has an account yet,
 * whether its owner already agreed to the service rules, and the token the login goes on with.
 */
public class LoginResponseC {
    public String token;
    public boolean registered;
    public boolean serviceRuleAgreed;

    public LoginResponseC(String token, boolean registered, boolean serviceRuleAgreed) {
        this.token = token;
        this.registered = registered;
        this.serviceRuleAgreed = serviceRuleAgreed;
    }
}
