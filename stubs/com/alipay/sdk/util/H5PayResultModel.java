// Stand-in for the Alipay SDK's H5 pay result.
package com.alipay.sdk.util;

/** resultCode "9000" is paid; any other code is not. returnUrl is the page to load afterwards. */
public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
