package com.netease.mpay.intent;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.server.response.ScanCodeInfo;

/**
 * What the screen that pays an order scanned from another device is opened with: the target of
 * the code (an order to pay, or a result to show) and the pay helper's settings.
 */
public class ScanCodePayData extends IntentData {
    public Target target;
    public String payParams;

    public ScanCodePayData(CommonData commonData, Target target, String payParams) {
        super(commonData);
        this.target = target;
        this.payParams = payParams;
    }

    public ScanCodePayData(Intent intent) {
        super(intent);
    }

    public String getPayParams() {
        return payParams;
    }

    /** What a scanned code points at: the account it is for. */
    public abstract static class Target {
        public abstract String getUid();

        public boolean isValid() {
            return !TextUtils.isEmpty(getUid());
        }
    }

    /** An order to pay. */
    public static class OrderTarget extends Target {
        public final ScanCodeInfo info;

        public OrderTarget(ScanCodeInfo info) {
            this.info = info;
        }

        @Override
        public String getUid() {
            return info == null || info.account == null ? null : info.account.uid;
        }
    }

    /** A result to show only. */
    public static class ResultTarget extends Target {
        private final String uid;

        public ResultTarget(String uid) {
            this.uid = uid;
        }

        @Override
        public String getUid() {
            return uid;
        }
    }
}
