// Stand-in for the Sina Weibo SDK's reply of the Weibo app to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;
}
