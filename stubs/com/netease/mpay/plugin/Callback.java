// Stand-in for the cloud-game plug-in's callback (a code and a JSON string from the cloud host).
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String data);
}
