package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.netease.mpay.MpayRunTest;
import com.netease.mpay.R;
import com.netease.mpay.ServerAddress;
import com.netease.ntunisdk.SdkNetease;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMgrTest {
    private final List<String> heard = new ArrayList<>();

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The game starts the SDK and gets the channel it ships (SdkNetease); it calls from its engine
     * thread, and the channel's answers come back on the main thread.
     */
    @Test
    public void gameGetsPropertiesAndChannelAnswers() throws Exception {
        MpayRunTest.forgetProcessState();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        final GamerInterface sdk = SdkMgr.getInst();

        assertTrue(sdk instanceof SdkNetease);
        assertEquals("netease", ((SdkBase) sdk).getChannel());
        assertEquals(185, sdk.getPropInt("BASE_VERSION_CODE", 0));
        assertEquals(32, sdk.getPropStr("UDID").length());
        sdk.setPropStr("USERINFO_AID", "12");
        assertEquals(12, sdk.getPropInt("USERINFO_AID", 0));
        assertEquals("v3", sdk.getPropStr("JF_LOGIN_AAS_VERSION", "v3"));
        sdk.setPropStr("JF_GAMEID", "xyq");
        // no account server answers here
        ServerAddress.setServerUrl("http://127.0.0.1:1");

        sdk.setLoginListener(code -> heard.add("login " + code + " " + onMain()), 1);
        sdk.setLogoutListener(code -> heard.add("logout " + code + " " + onMain()), 1);
        sdk.setExtendFuncListener(json -> heard.add(json), 1);

        Thread engine = new Thread(() -> {
            sdk.ntLogin();
            sdk.ntInit(code -> heard.add("init " + code + " " + onMain()));
            sdk.ntExtendFunc("{\"methodId\":\"initMpayDev\"}");
            sdk.ntLogout();
            sdk.ntLogin();
        });
        engine.start();
        engine.join();
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // a login before init fails
        assertEquals("login 1 true", heard.remove(0));
        assertEquals("init 0 true", heard.get(0));
        JSONObject answer = new JSONObject(heard.get(1));
        assertEquals("initMpayDev", answer.getString("methodId"));
        assertEquals(1, answer.getInt("errCode"));
        assertEquals("logout 0 true", heard.get(2));

        // the login cannot load its config: mpay says so, and the game hears a failed login
        Dialog alert = waitForDialog();
        alert.findViewById(R.id.netease_mpay__alert_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login 2 true", heard.get(3));
    }

    private static Dialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }
}
