// Stand-in for the NetEase mobile link SDK's host interface (the account SDK answers the link SDK's calls).
package com.netease.mobile.link.relatelogin;

import android.app.Activity;

public interface RelatedLoginHandler {
    void checkGuideInLogin(RelatedLoginCallback callback);

    UserConfig getUserConfig();

    void openMobileDisabledPage(String userName, RelatedLoginCallback callback);

    void syncUserRelatedLoginInfo();

    void updateRelatedLoginStatus(boolean isOpen, String originPage, Activity activity, RelatedLoginCallback callback);
}
