// Stand-in for the GL identify SDK's account sources.
package com.netease.gl.glidentify.constant;

public enum Source {
    UNI_SDK,
    GOD
}
