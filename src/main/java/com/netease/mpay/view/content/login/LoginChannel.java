package com.netease.mpay.view.content.login;

/**
 * The pages of the login screen; a page's index is its ordinal.
 */
enum LoginChannel {
    LOGIN_WITH_USER,
    LOGIN_MOBILE_CHANNEL,
    LOGIN_QRCODE_LOGIN,
    LOGIN_URS_CHANNEL,
    LOGIN_MOBILE2_CHANNEL,
    LOGIN_PREFER_MOBILE_FIRST_PAGE,
    LOGIN_MORE_CHANNEL_FIRST_PAGE,
    LOGIN_MORE_CHANNEL_SECOND_PAGE,
    LOGIN_PREFER_MOBILE2_FIRST_PAGE,
    LOGIN_MOBILE_ONE_PASS,
    LOGIN_PREFER_MOBILE_ONE_PASS_FIRST_PAGE,
    LOGIN_DOUYIN,
    LOGIN_DOUYIN_CLOUD,
    LOGIN_DOUYIN_MINI,
    LOGIN_DOUYIN_MIGRATE,
    LOGIN_DOUYIN_CLOUD_MIGRATE,
    LOGIN_MOBILE2_VERIFY;

    /**
     * An index out of range gives the first page of more channels, the page every unknown index
     * shows.
     */
    static LoginChannel fromIndex(int index) {
        LoginChannel[] all = values();
        return index >= 0 && index < all.length ? all[index] : LOGIN_MORE_CHANNEL_FIRST_PAGE;
    }
}
