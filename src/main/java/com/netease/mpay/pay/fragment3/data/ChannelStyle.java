/*
 * Mutable holder of a style's name, label and hint text plus an AccountRecord mode; DEFAULT is one
 * shared instance with empty strings.
 */
package com.netease.mpay.pay.fragment3.data;

import com.netease.mpay.storage.module.AccountRecord;

public class ChannelStyle {
    public static final ChannelStyle DEFAULT = new ChannelStyle();

    public String name = "";
    public String label = "";
    public String hint = "";
    public AccountRecord mode = new AccountRecord();

    public ChannelStyle() {

    }
}
