// Stand-in for the CC voice engine's answer object.
package com.netease.cc.voice;

public class JNIRetObject {
    public String result;

    public JNIRetObject(String result) {
        this.result = result;
    }
}
