// Stand-in for the NetEase crash handler's file attached to a report.
package com.netease.androidcrashhandler.other;

/** A named text that goes with a report. */
public class NTAssociatedFile {
    private final String name;
    private final String content;

    public NTAssociatedFile(String name, String content) {
        this.name = name;
        this.content = content == null ? "" : content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
