// Stand-in for the GL identify SDK's profile, which holds its result callback type.
package com.netease.gl.glidentify.utils;

public class GLIdentifyProfile {
    public interface IdentifyResultCallBack {
        void onResult(int code, boolean passed);
    }
}
