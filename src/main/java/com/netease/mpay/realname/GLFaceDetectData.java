package com.netease.mpay.realname;

/** The identity a face is checked against: name, id region and id number. */
public class GLFaceDetectData {
    public final String realname;
    public final String idRegion;
    public final String idNum;

    public GLFaceDetectData(String realname, String idRegion, String idNum) {
        this.realname = realname;
        this.idRegion = idRegion;
        this.idNum = idNum;
    }
}
