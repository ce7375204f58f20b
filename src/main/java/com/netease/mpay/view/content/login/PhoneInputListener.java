package com.netease.mpay.view.content.login;

/**
 * Receives the mobile number typed on the login page's phone input.
 */
public interface PhoneInputListener {
    void onInput(String input);
}
