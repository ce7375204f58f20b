// Stand-in for the mcount analytics SDK's listener of tracked view clicks.
package com.netease.mcount;

import java.util.Map;

public interface ViewClickListener {
    void onViewClicked(String pageName, String buttonName, Map<String, String> customValues);
}
