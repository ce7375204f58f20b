// Stand-in for the mcount analytics SDK's page-tracking interface (a page names itself and its properties).
package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    boolean isIgnored();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);
}
