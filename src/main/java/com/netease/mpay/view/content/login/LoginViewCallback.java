package com.netease.mpay.view.content.login;

/**
 * An action the login page runs once the person has agreed to the rules.
 */
public interface LoginViewCallback {
    void onAction();
}
