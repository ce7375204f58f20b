package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

import java.io.File;

/**
 * A local file (or directory) that answers a web page's request for a URL. A URL ending in "/"
 * mapped to a directory stands for every file under it.
 */
public class ResourceConfig {
    private String requestUrl;
    private String filePath;

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDirectory() {
        return filePath != null && !filePath.isEmpty() && new File(filePath).isDirectory();
    }

    public boolean isPrefixMatch() {
        return requestUrl != null && requestUrl.endsWith("/") && isDirectory();
    }

    @Override
    public String toString() {
        return "ResourceConfig{requestUrl=" + requestUrl + ", filePath=" + filePath + "}";
    }
}
