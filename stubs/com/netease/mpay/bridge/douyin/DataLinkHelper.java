// Stand-in for the Douyin data-link reporter (account and role login events sent to Douyin when the config enables it).
package com.netease.mpay.bridge.douyin;

/** The Douyin SDK is not in this app: the events go nowhere. */
public class DataLinkHelper {
    private static final DataLinkHelper INSTANCE = new DataLinkHelper();

    public static DataLinkHelper getInst() {
        return INSTANCE;
    }

    public void setEnableReportEvents(boolean enable) {
    }

    public void onAccountLogin() {
    }

    public void onRoleLogin() {
    }
}
