// Stands in for the UniSDK anti-addiction module's tag parser types (the module is not shipped).
package com.netease.ntunisdk.aas.wigdet;

public class NtSdkTagParser {
    public interface OnSpanClickListener {
        void onFFRulesClicked(String url);

        void onRealnameClicked();

        void onUrsRealnameClicked(String url);
    }

    public interface OnHandleExtraDataCallback {
        void onSuccess(String data);

        void onFailure(int code, String message);
    }
}
