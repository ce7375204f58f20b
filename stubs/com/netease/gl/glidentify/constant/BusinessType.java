// Stand-in for the GL identify SDK's business types.
package com.netease.gl.glidentify.constant;

public enum BusinessType {
    LOGIN
}
