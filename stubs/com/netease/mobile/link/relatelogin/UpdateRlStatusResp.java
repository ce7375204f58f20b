// Stand-in for the NetEase mobile link SDK's answer to a related-login status change.
package com.netease.mobile.link.relatelogin;

public class UpdateRlStatusResp {
    public final int status;

    public UpdateRlStatusResp(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UpdateRlStatusResp{status=" + status + "}";
    }
}
