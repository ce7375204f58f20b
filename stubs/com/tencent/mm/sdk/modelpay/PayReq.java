// Stand-in for the WeChat SDK's payment request.
package com.tencent.mm.sdk.modelpay;

/** The fields of a prepaid order that the WeChat app signs and pays. */
public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    /** True when every field is set. */
    public boolean checkArgs() {
        for (String s : new String[] {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (s == null || s.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
