package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.transfer.WebLinkTask;
import com.netease.mpay.task.AppleLoginTask;

/**
 * A web page of the SDK: what kind of page it is (the login type of the link task that fetches
 * it), its address when the caller knows it, and who hears of the page's results: the link
 * callback (a result string, or the page closed) and the result callback (a status code with its
 * message). The extra data goes to the link task: the account or user the page is for, or the
 * name of a user-center page.
 */
public class PageIntentData extends IntentData {

    public interface ResultCallback {
        void onResult(int code, String message);
    }

    public AppleLoginTask.AppleLoginType loginType;
    public String url;
    public String gameId;
    public String channel;
    public String extraData1;
    public String extraData2;
    public String extraData3;
    public WebLinkTask.LinkCallback linkCallback;
    public ResultCallback resultCallback;

    public PageIntentData(CommonData commonData, AppleLoginTask.AppleLoginType loginType) {
        super(commonData);
        this.loginType = loginType;
    }

    public PageIntentData(Intent intent) {
        super(intent);
    }

    public PageIntentData setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * A login on the channel's own web page, for the given account (null for a new one).
     */
    public PageIntentData setWebLogin(String url, String accountId, String extra) {
        this.url = url;
        this.extraData1 = accountId;
        this.extraData2 = extra;
        return this;
    }

    public PageIntentData setUserName(String userName) {
        this.extraData1 = userName;
        return this;
    }

    public PageIntentData withPage(String page) {
        this.extraData1 = page;
        return this;
    }

    public PageIntentData setLinkCallback(WebLinkTask.LinkCallback linkCallback) {
        this.linkCallback = linkCallback;
        return this;
    }

    public PageIntentData withCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }
}
