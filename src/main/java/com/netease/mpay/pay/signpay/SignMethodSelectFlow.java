/*
 * Drives the sign-method selection screen. `onSaveInstanceState` builds a `SignMethodView` once
 * and feeds it the method list already carried in the intent, paired with an empty sign status.
 * The nested callbacks turn user actions into results sent through the activity. Recharge sends a
 * `BackEvent` and opening the wallet sends an error result. Picking a method sends a
 * `SignMethodSelectedResult`, but only when the method exists and its app requirement is met.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AppInstallChecker;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.intent.BackEvent;
import com.netease.mpay.intent.ErrorIntentHandler;
import com.netease.mpay.intent.SignChannelSelectData;
import com.netease.mpay.intent.SignMethodSelectedResult;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.server.response.SignStatusResp;
import com.netease.mpay.task.pay.SignMethodsQueryTask;
import com.netease.mpay.view.content.signpay.SignMethodView;
import com.netease.mpay.widget.media.ImageRequest;

public class SignMethodSelectFlow extends SignPayBaseFlow {

    private SignMethodView signMethodView;

    public SignMethodSelectFlow(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public SignChannelSelectData parseIntent(Intent intent) {
        return new SignChannelSelectData(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The null check means the view is created and shown only on the first call; later calls
        // just refresh it with the same data.
        if (signMethodView == null) {
            signMethodView = new SignMethodView(activity, new SignMethodCallbacks());
            signMethodView.show();
        }
        // No network query runs here: the result gets a fresh `SignStatusResp` and the methods
        // passed in by the caller, so the view renders what was fetched before this screen opened.
        SignMethodsQueryTask.Result queryResult = new SignMethodsQueryTask.Result();
        queryResult.signStatusResp = new SignStatusResp();
        queryResult.signMethodsResp = ((SignChannelSelectData) intentData).signMethodsResp;
        signMethodView.update(queryResult);
    }

    public class SignMethodCallbacks implements SignMethodView.Callback {

        private SignMethodCallbacks() {
        }

        @Override
        public boolean isLoadable() {
            return true;
        }

        @Override
        public void onRecharge() {
            // `SignPayFlow` launches this screen with request code 3 and treats a `BackEvent` on
            // that code as a user cancel.
            new BackEvent().sendResult(activity);
        }

        @Override
        public void loadImage(ImageView dst, String imgUrl, int defaultResId, int radiusInDp) {
            new ImageRequest(imgUrl, radiusInDp, radiusInDp)
                    .setLoadingResId(defaultResId)
                    .load(activity, ((SignChannelSelectData) intentData).getGameId(), dst);
        }

        @Override
        public void onOpenWallet() {
            new ErrorIntentHandler().sendResult(activity);
        }

        @Override
        public void onMethodDetail(int methodId) {
        }

        @Override
        public void onSignTimeout(int authed) {
        }

        @Override
        public void onMethodSelected(String methodId) {
            // A missing response or an id not found by `findById` both yield null, which produces
            // a server-error toast instead of a result.
            SignMethodsResp.SignMethod signMethod = ((SignChannelSelectData) intentData).signMethodsResp != null
                    ? ((SignChannelSelectData) intentData).signMethodsResp.findById(methodId) : null;
            if (signMethod == null) {
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__network_err_server));
            } else if (TextUtils.isEmpty(signMethod.packageName)
                    || AppInstallChecker.isAppInstalled(activity, signMethod.packageName)) {
                // A method with an empty package name needs no app; otherwise its app must be
                // installed before the choice is returned, ending this screen's part in the flow.
                new SignMethodSelectedResult(signMethod)
                        .sendResult(activity);
            } else {
                // The screen stays open with a toast naming the method, so the user can install
                // the app or choose another method.
                toast(ResourceUtils.getString(activity, R.string.netease_mpay__need_install_app, signMethod.name));
            }
        }
    }
}
