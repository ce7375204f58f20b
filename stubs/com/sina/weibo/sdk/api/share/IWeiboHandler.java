// Stand-in for the Sina Weibo SDK's handlers of the Weibo app's calls and answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
