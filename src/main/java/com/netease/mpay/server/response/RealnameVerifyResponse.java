package com.netease.mpay.server.response;

/**
 * The answer to a real-name check. When the server wants a face check first, needFace is set and
 * sessionId and faceId name the check; uploadUrl and bizLogId, when given, are where the finished
 * face check is reported.
 */
public class RealnameVerifyResponse extends RealnameResult {
    public boolean needCongratulation;
    public boolean needFace;
    public String sessionId;
    public String faceId;
    public String uploadUrl;
    public String bizLogId;
}
