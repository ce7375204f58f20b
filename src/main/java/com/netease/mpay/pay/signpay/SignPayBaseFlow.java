/*
 * Base for the sign-pay screens. Each launch helper wraps the current intent's common data plus
 * call-specific payload into an intent-data object and starts the matching activity through
 * `ActivityLauncher`. Channel selection uses request code 3, while the load-result,
 * channel-dispatch and QR-dispatch launches use 2. The last three also read the polling interval
 * and timeout from the stored `CommonConfig` for one fixed scene. `PendingLaunch` holds a pay key
 * and sign method so that the load-result screen can be started later, from a different callback.
 */
package com.netease.mpay.pay.signpay;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityDelegate;
import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.intent.SignPayIntentData;
import com.netease.mpay.intent.PayChannelDispatchData;
import com.netease.mpay.intent.SignChannelSelectData;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.storage.module.CommonConfig;
import com.netease.mpay.storage.store.AccountStore;

public abstract class SignPayBaseFlow extends ActivityDelegate {

    /**
     * Every polling interval and timeout passed on by this class comes from this single scene,
     * whichever screen is launched.
     */
    final CommonConfig.PayResultType storageScene = CommonConfig.PayResultType.QR_CODE_PAY_RESULT;

    public SignPayBaseFlow(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Request code 3 is how `SignPayFlow.onActivityResult` recognizes the reply from this screen.
     */
    public void launchSignChannelSelect(SignMethodsResp signMethodsResp) {
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignChannelSelectActivity,
                new SignChannelSelectData(intentData.getCommonData(), signMethodsResp), null, 3);
    }

    public void launchSignPayLoadResult(SignMethodsResp.SignMethod signMethod, String payChannelKey) {
        // The config is obtained from a new `AccountStore` on every call rather than kept in the
        // flow.
        CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayLoadResultActivity,
                new SignPayIntentData(intentData.getCommonData(),
                        commonConfig.getPollingInterval(storageScene), commonConfig.getPollingTimeout(storageScene),
                        signMethod, payChannelKey), null, 2);
    }

    public void launchPayChannelDispatch(OrderInit.PayChannel payChannel, String payChannelKey, String productId, String productDes) {
        CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayDispatchPayChannelActivity,
                new PayChannelDispatchData(intentData.getCommonData(),
                        commonConfig.getPollingInterval(storageScene), commonConfig.getPollingTimeout(storageScene),
                        payChannel, payChannelKey, productId, productDes), null, 2);
    }

    public void launchQrCodeDispatch(SignMethodsResp.SignMethod signMethod, String payChannelKey) {
        CommonConfig commonConfig = new AccountStore(activity).getCommonConfig();
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityName.SignPayDispatchQrCodeActivity,
                new SignPayIntentData(intentData.getCommonData(),
                        commonConfig.getPollingInterval(storageScene), commonConfig.getPollingTimeout(storageScene),
                        signMethod, payChannelKey), null, 2);
    }

    /**
     * Fields start null; the setters return this so a launch can be chained in one expression.
     */
    public class PendingLaunch {
        String payChannelKey;
        SignMethodsResp.SignMethod signMethod;

        public PendingLaunch setSignMethod(SignMethodsResp.SignMethod signMethod) {
            this.signMethod = signMethod;
            return this;
        }

        public PendingLaunch setPayKey(String payChannelKey) {
            this.payChannelKey = payChannelKey;
            // Clearing the method means a following `launch()` passes a null sign method with only
            // the pay key.
            this.signMethod = null;
            return this;
        }

        public PendingLaunch setPayKeyAndMethod(String payChannelKey, SignMethodsResp.SignMethod signMethod) {
            this.payChannelKey = payChannelKey;
            this.signMethod = signMethod;
            return this;
        }

        /**
         * Always targets the load-result screen, never the QR or channel dispatch screens.
         */
        public void launch() {
            launchSignPayLoadResult(signMethod, payChannelKey);
        }

    }
}
