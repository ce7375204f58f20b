package com.netease.mpay.view.subview;

import java.util.ArrayList;

/**
 * Data of the mobile entry pages: the numbers used before (latest first), the page mode and its
 * options.
 */
public class AccountLoginBuilder {
    public final ArrayList account;
    public int mode;
    public int options;

    public AccountLoginBuilder(ArrayList account) {
        this.account = account;
    }

    public AccountLoginBuilder withMode(int mode) {
        this.mode = mode;
        return this;
    }

    public AccountLoginBuilder withOptions(int options) {
        this.options = options;
        return this;
    }

    /**
     * The latest number used, or "".
     */
    String latest() {
        return account != null && !account.isEmpty() && account.get(0) instanceof String ? (String) account.get(0) : "";
    }
}
