// Stand-in for the NetEase crash handler's kit (report parameters and files sent to its server).
package com.netease.androidcrashhandler;

import android.util.Log;

import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the report parameters; a posted file is logged with its type instead of being uploaded. */
public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static final NTCrashHunterKit kit = new NTCrashHunterKit();

    private final Map<String, String> params = new LinkedHashMap<>();

    public static NTCrashHunterKit sharedKit() {
        return kit;
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public NTAssociatedFile initWithFile(String name, String content, String path) {
        return new NTAssociatedFile(name, content);
    }

    public void postFile(NTAssociatedFile file, String url, String type) {
        Log.i(TAG, "post " + type + " " + file.getName() + " (" + file.getContent().length() + " chars)");
    }
}
