package com.netease.mpay.server.response;

public class RealnameResult {
    public String realnameType;
    public boolean needAas;
}
