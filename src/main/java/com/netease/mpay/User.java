package com.netease.mpay;

/** A logged-in account as the game sees it. */
public class User {
    public String uid;
    public String token;
    public String devId;
    public int type;
}
