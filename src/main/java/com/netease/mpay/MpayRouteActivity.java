/*
 * Deep-link entry activity. onCreate reads the intent's data Uri, sends it to at most one handler,
 * then finishes in every path. Links matching the author_to_dy pattern are recognised first,
 * before any path parsing. The other routes are chosen by path segments: login/dashen,
 * login/mpay_ticket, mpsdk/login/cbg_evoke and unisdk/login/game_auth, each handing work to the
 * DeeplinkManager singleton. The author, CBG and H5 routes are skipped while DeeplinkManager
 * reports it is already processing.
 */
package com.netease.mpay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.auth.AuthLoginHandler;
import com.netease.mpay.deeplink.CbgLoginData;
import com.netease.mpay.deeplink.DeeplinkManager;
import com.netease.mpay.deeplink.TicketLoginData;
import com.netease.mpay.widget.LinkDataDecoder;

import java.util.Arrays;
import java.util.List;

/**
 * 用于处理SDK的路由Activity
 */
public class MpayRouteActivity extends FragmentActivity {
    private static boolean isAuthorDyLink(Uri intentUri) {
        return String.valueOf(intentUri).matches("dygame.*//.+/author_to_dy.*");
    }

    /**
     * CBG登录鉴权
     */
    private void handleCbgEvoke(Uri intentUri) {
        // Missing query parameters come back as null. CbgLoginData.isValid judges the set, and an
        // invalid set is only logged.
        String type = intentUri.getQueryParameter("type");
        String req_code = intentUri.getQueryParameter("req_code");
        String callback_url = intentUri.getQueryParameter("callback_url");
        String pkg_name = intentUri.getQueryParameter("pkg_name");

        CbgLoginData data = new CbgLoginData(type, req_code, callback_url, pkg_name);
        if (data.isValid(this)) {
            DeeplinkManager.getInstance().handleCbgLogin(this, data);
        } else {
            Logger2.log("MpayRoute: pre checked cbgLoginData is INVALID");
        }
    }

    private void handleLoginAction(final Uri intentUri) {
        // Only "startlogin" and "finishlogin" act; an empty or unknown action is ignored.
        final String action = intentUri.getQueryParameter("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if ("startlogin".equals(action)) {
            DeeplinkManager.getInstance().startLogin(this);
        } else if ("finishlogin".equals(action)) {
            // getBooleanQueryParameter yields false for "false" or "0" (case-insensitive) and true
            // for any other value; a missing code gives false.
            boolean success = intentUri.getBooleanQueryParameter("code", false);
            AuthLoginHandler handler = new AuthLoginHandler(this);
            handler.finishLogin(success);
        }
    }

    private void handleDoulinkAuth(Uri intentUri) {
        // Without the doulink SDK the link is logged and dropped.
        if (!SdkFeatureChecker.hasDoulinkSdk()) {
            Logger2.log("MpayRoute: not support doulink auth");
            return;
        }
        // The full link string, query included, is passed on.
        DeeplinkManager.getInstance().handleDoulinkAuth(this, intentUri.toString());
    }

    private void handleH5Auth(Uri intentUri) {
        String h5Data = intentUri.getQueryParameter("data");
        if (TextUtils.isEmpty(h5Data)) {
            Logger2.log("MpayRoute: H5auth h5Data is null");
        } else {
            try {
                // The data parameter is decoded before use. A decode failure surfaces as
                // IllegalArgumentException, which is logged and drops the link. new String uses
                // the platform default charset.
                String rawData = new String(LinkDataDecoder.decode(h5Data, 8));
                Logger2.log("MpayRoute: H5auth rawData length " + rawData.length());
                DeeplinkManager.getInstance().handleH5Auth(this, rawData);
            } catch (IllegalArgumentException ex) {
                Logger2.log("MpayRoute: H5auth throw IllegalArgumentException " + ex);
            }
        }
    }

    private void handleMpayTicket(Uri intentUri){
        String ticket = intentUri.getQueryParameter("ticket");
        String source = intentUri.getQueryParameter("source");
        String gameData = intentUri.getQueryParameter("game_data");

        TicketLoginData data = new TicketLoginData(ticket, source, gameData);
        // Invalid ticket data is dropped without a log line.
        if(!TicketLoginData.isValid(data)){return;}
        DeeplinkManager.getInstance().handleTicketLogin(this, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (null != intent) {
            final Uri intentUri = intent.getData();
            if (null == intentUri) {
                Logger2.log("MpayRoute: intent.getData() is NULL");
            } else {
                Logger2.log("MpayRoute: " + intentUri.getScheme() + "://" + intentUri.getAuthority()
                        + intentUri.getPath());

                // This route finishes immediately, whether or not the auth was started.
                if (isAuthorDyLink(intentUri)) {
                    if (!DeeplinkManager.getInstance().isProcessing()) {
                        handleDoulinkAuth(intentUri);
                    }
                    finish();
                    return;
                }

                final List<String> paths = intentUri.getPathSegments();

                Logger2.log("MpayRoute: action = " + intent.getAction() +
                        ", " + intentUri.getScheme() + " " + intentUri.getAuthority() +
                        " " + intentUri.getHost() + " " + intentUri.getPath() +
                        " " + Arrays.toString(paths.toArray()));

                // Fewer than two segments is logged as empty; longer paths that match no route
                // fall through silently.
                if (paths.size() >= 2) {
                    if ("login".equals(paths.get(1))) {
                        if (paths.size() >= 3) {
                            if ("dashen".equals(paths.get(2))) {
                                handleLoginAction(intentUri);
                            }else if ("mpay_ticket".equals(paths.get(2))){
                                handleMpayTicket(intentUri);
                            }
                        }
                    } else if ("mpsdk".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "cbg_evoke".equals(paths.get(3))) {
                                if (!DeeplinkManager.getInstance().isProcessing()) {
                                    handleCbgEvoke(intentUri);
                                }
                            }
                        }
                    } else if ("unisdk".equals(paths.get(1))) {
                        if (paths.size() >= 3 && "login".equals(paths.get(2))) {
                            if (paths.size() >= 4 && "game_auth".equals(paths.get(3))) {
                                if (!DeeplinkManager.getInstance().isProcessing()) {
                                    handleH5Auth(intentUri);
                                }
                            }
                        }
                    }
                } else {
                    Logger2.log("MpayRoute: intent.getData() is EMPTY");
                }
            }
        }
        // Every path except the author link reaches this finish.
        finish();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // An intent delivered to an existing instance is only logged; routing happens only in
        // onCreate.
        super.onNewIntent(newIntent);
        Logger2.log("MpayRoute: onNewIntent: " + newIntent);
    }
}
