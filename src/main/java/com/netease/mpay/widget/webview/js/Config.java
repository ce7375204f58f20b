/*
 * Holds web view settings: orientation, a version string, a debug flag and an app type, plus two
 * nested option objects for a URL allow-list and for file upload. The constructor installs
 * defaults: a WhiteList that accepts any non-empty URL and a disabled UploadFile. enableUploadFile
 * and setWhiteList replace those objects and return this, so calls can be chained. checkWhiteList
 * passes the URL to WhiteList.isAllowed.
 */
package com.netease.mpay.widget.webview.js;

import android.text.TextUtils;

import java.util.ArrayList;

public class Config {

    public boolean isLandscape;
    public String versionCode;
    public boolean debug;
    public String appType;
    public WhiteList whiteList;
    public UploadFile uploadFile;

    public Config(boolean isLandscape, String versionCode, boolean debug, String appType) {
        this.isLandscape = isLandscape;
        this.versionCode = versionCode;
        this.debug = debug;
        this.appType = appType;

        uploadFile = new UploadFile();
        whiteList = new WhiteList();
    }

    public Config enableUploadFile(Integer maxFiles) {
        uploadFile = new UploadFile(maxFiles);
        return this;
    }

    public Config setWhiteList(ArrayList<String> prefixes) {
        whiteList = new WhiteList(prefixes);

        return this;
    }

    public boolean checkWhiteList(String url) {
        return whiteList != null && whiteList.isAllowed(url);
    }

    public class WhiteList {

        boolean filtered;

        ArrayList<String> prefixes;

        private WhiteList() {
            filtered = false;
            prefixes = null;
        }

        /**
         * A null list becomes an empty one, so filtering stays on and every URL is rejected.
         */
        private WhiteList(ArrayList<String> prefixes) {
            filtered = true;
            this.prefixes = prefixes == null ? new ArrayList<String>() : prefixes;
        }

        public boolean isAllowed(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // The default WhiteList has filtered false and a null list, so it returns here before
            // the loop would touch the list.
            if (!filtered) {
                return true;
            }

            for (String prefix : prefixes) {
                if (TextUtils.isEmpty(prefix)) {
                    continue;   // ignore null or empty prefixes.
                }

                // Each prefix is tried under both schemes, so list entries must not include a
                // scheme themselves.
                if (matchesPrefix(url, "http://" + prefix) ||
                        matchesPrefix(url, "https://" + prefix)) {
                    return true;
                }
            }

            return false;
        }

        private boolean matchesPrefix(String url, String fullPrefix) {
            if (!url.startsWith(fullPrefix)) {
                return false;
            }
            String hostPart = fullPrefix.substring(fullPrefix.indexOf("://") + 3);
            // If the prefix already contains a path, query or fragment character, the plain
            // startsWith test is enough.
            if (hostPart.indexOf('/') >= 0 || hostPart.indexOf('?') >= 0
                    || hostPart.indexOf('#') >= 0) {
                return true;
            }
            if (url.length() == fullPrefix.length()) {
                return true;
            }
            char next = url.charAt(fullPrefix.length());
            if (next == ':') {
                // A port must be all digits and end the authority.
                int i = fullPrefix.length() + 1;
                while (i < url.length() && url.charAt(i) >= '0' && url.charAt(i) <= '9') {
                    i++;
                }
                // After the digits, the URL must end or go on with '/', '?' or '#'; a bare
                // trailing ':' also passes, because no digit is required.
                return i == url.length() || "/?#".indexOf(url.charAt(i)) >= 0;
            }
            return next == '/' || next == '?' || next == '#';
        }
    }

    public class UploadFile {
        boolean enabled;
        Integer maxFiles;

        private UploadFile() {
            enabled = false;
            // The disabled default stores -1 as maxFiles.
            maxFiles = -1;
        }

        private UploadFile(Integer max) {
            enabled = true;
            maxFiles = max;
        }
    }
}
